/*
 * Shows a list of completion choices in a window just below the caret and drives it from the
 * keyboard. Ctrl+Space opens it only while it is hidden. Escape, Up, Down and Enter act on it only
 * while it is shown; otherwise they fall back to the component's earlier bindings. Opening asks
 * the expansion manager for info at the caret, then defers placement to a later event-queue turn.
 * The window and its pane are built on the first display and reused after that.
 */
package torn.editor.completion;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import torn.dynamic.MethodInvocation;
import torn.util.Function;

public class CodeCompletionManager extends CompletionManager
{
    private static final KeyStroke UP = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
    private static final KeyStroke DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
    private static final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    private static final KeyStroke CTRL_SPACE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK);
    
    public CodeCompletionManager(JTextComponent textComponent)
    {
        this(textComponent, null);
    }
    
    public CodeCompletionManager(JTextComponent textComponent, ExpansionManager expansionManager)
    {
        super(textComponent, expansionManager);
        
        // Registered with active=false, so Ctrl+Space opens the list only while it is hidden. The
        // other four keys use true, so when nothing is shown they pass through to their previous
        // actions, such as caret moves or newline.
        overrideAction(CTRL_SPACE, new MethodInvocation(this, "activate", null), false);
        overrideAction(ESCAPE, new MethodInvocation(this, "deactivate", null), true);
        overrideAction(UP, invokeOnCodeCompletionPane("moveSelectionUp"), true);
        overrideAction(DOWN, invokeOnCodeCompletionPane("moveSelectionDown"), true);
        overrideAction(ENTER, invokeOnCodeCompletionPane("acceptSelectedItem"), true);
    }
    
    /**
     * The invocation is built on first use because codeCompletionPane is still null during
     * construction and only exists after the first showPopup. Because these actions run only while
     * the popup is visible, the pane exists by then.
     */
    private Function invokeOnCodeCompletionPane(final String name)
    {
        return new Function(0)
        {
            MethodInvocation invocation;
            
            public Object invoke()
            {
                if(invocation == null)
                {
                    invocation = new MethodInvocation(codeCompletionPane, name, null);
                }
                return invocation.invoke();
            }
        };
    }
    
    protected void activate(final int caretPosition)
    {
        if(caretPosition == -1)
        {
            deactivate();
        }
        else
        {
            // A null result, like a position of -1, hides the popup instead of showing an empty
            // list.
            final ExpansionInfo expansionInfo = getExpansionInfo(caretPosition);
            if(expansionInfo == null)
            {
                deactivate();
            }
            else
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            Rectangle rectangle = textComponent.modelToView(caretPosition);
                            // The anchor is one line-height below the caret rectangle's top, so
                            // the list sits under the current line.
                            Point point = new Point(rectangle.x, rectangle.y + rectangle.height);
                            
                            showPopup(point, expansionInfo.description, expansionInfo.opportunities);
                            // Puts the caret back at the position the list was computed for. The
                            // updater is then stopped, so a refresh started by caret events during
                            // this update does not fire.
                            textComponent.setCaretPosition(caretPosition);
                        }
                        catch(BadLocationException ignore)
                        {}
                        updater.stop();
                    }
                });
            }
        }
    }

    protected final void showPopup(Point point, String description, List<ExpansionOpportunity> list)
    {
        if(codeCompletionPane == null)
        {
            codeCompletionPane = createCodeCompletionPane();
            popup = new JWindow(SwingUtilities.getWindowAncestor(textComponent));
            popup.setAlwaysOnTop(true);
            popup.getContentPane().add(codeCompletionPane.getComponent());
        }
        codeCompletionPane.setContent(description, list, true);

        Point tcLoc = textComponent.getLocationOnScreen();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        
        /* adjust size */
        popup.pack();
        Dimension size = popup.getSize();
        // Shrinks the height to the screen space below the anchor. With screen height 1000, the
        // component at y 600, the anchor at y 300 and a packed height of 200, 500 > 400, so the
        // height becomes 100. The 300 cap is applied after that.
        if(size.height + point.y > screen.height - tcLoc.y)
            size.height = screen.height - point.y - tcLoc.y;
        if(size.width > screen.width)
            size.width = screen.width;
        if(size.height > 300)
            size.height = 300;
        
        // Shifts left by any overflow past the screen's right edge. An anchor at screen x 900 with
        // width 300 on a 1000-wide screen moves to x 700.
        popup.setLocation(point.x + tcLoc.x - 
                (point.x + tcLoc.x + size.width > screen.width ? point.x + tcLoc.x + size.width - screen.width : 0), 
                point.y + tcLoc.y);
        popup.setSize(size);
        
        // When the anchor scrolls out of the visible area, the popup is hidden, which also makes
        // isActivated false.
        if(textComponent.getVisibleRect().contains(point))
            popup.setVisible(true);
        else
            popup.setVisible(false);
    }
    
    protected final CodeCompletionPane createCodeCompletionPane()
    {
        return new DefaultCodeCompletionPane(this, true);
    }
}
