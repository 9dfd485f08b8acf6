/*
 * Shows parameter information in a window placed just above the caret line. Ctrl+Shift+Space opens
 * it while it is hidden, and Escape closes it while it is shown. It uses the same flow as the
 * completion list: look up expansion info at the caret, then defer placement to a later
 * event-queue turn, with the window and pane built on the first display. No navigation keys are
 * bound, and the caret is not reset after display.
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

public class ParameterCompletionManager extends CompletionManager
{
    protected static final KeyStroke CTRL_SHIFT_SPACE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK | InputEvent.SHIFT_DOWN_MASK);
    
    public ParameterCompletionManager(JTextComponent component)
    {
        this(component, null);
    }
    
    public ParameterCompletionManager(JTextComponent component, ExpansionManager manager)
    {
        super(component, manager);
        
        overrideAction(CTRL_SHIFT_SPACE, new MethodInvocation(this, "activate", null), false);
        overrideAction(ESCAPE, new MethodInvocation(this, "deactivate", null), true);
    }
    
    
    protected void activate(final int caretPosition)
    {
        if(caretPosition == -1)
        {
            deactivate();
        }
        else
        {
            final ExpansionInfo expansionInfo = getExpansionInfo(caretPosition);
            // No info at the caret hides the popup, as does a position of -1.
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
                            // The anchor is the top of the caret rectangle, because the popup is
                            // positioned upward from here.
                            Point point = new Point(rectangle.x, rectangle.y);
                            
                            showPopup(point, expansionInfo.description, expansionInfo.opportunities);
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
            popup.getContentPane().add(codeCompletionPane.getComponent());
            popup.setAlwaysOnTop(true);
        }
        codeCompletionPane.setContent(description, list, false);
        popup.pack();

        Point tcLoc = textComponent.getLocationOnScreen();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        
        /* adjust size */
        Dimension size = popup.getSize();
        // Limits the height to the screen space above the anchor, then to 300. An anchor at screen
        // y 150 with a packed height of 250 gives a height of 150.
        if(size.height > point.y + tcLoc.y)
            size.height = point.y + tcLoc.y;
        if(size.height > 300)
            size.height = 300;
        if(size.width > screen.width)
            size.width = screen.width;
        popup.setSize(size);
        
        
        // The size is set first, so getSize returns the adjusted height and the bottom edge meets
        // the anchor. In the case above, y = 150 - 150 = 0. Horizontal overflow is shifted left as
        // in the completion list.
        popup.setLocation(point.x + tcLoc.x - 
                (point.x + tcLoc.x + size.width > screen.width ? point.x + tcLoc.x + size.width - screen.width : 0), 
                point.y + tcLoc.y - popup.getSize().height);
        
        // When the anchor is outside the visible area, the popup is hidden, and isActivated
        // becomes false.
        if(textComponent.getVisibleRect().contains(point))
            popup.setVisible(true);
        else
            popup.setVisible(false);
    }
    
    protected final CodeCompletionPane createCodeCompletionPane()
    {
        return new DefaultCodeCompletionPane(this, false);
    }
}
