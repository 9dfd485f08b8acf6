/*
 * Exercises both managers on one text area in a shown frame that also holds a button. Each test
 * sends key events straight to the text area on the event thread through edt(), then waits so
 * popups and window moves settle. The providers words() and signatures() compute their items from
 * the text before the caret. shown() flattens a popup into a string such as "al: *alpha alps" for
 * comparison. The tests check popup placement against the caret line and the screen edges, key
 * handling with and without a popup, refresh on edits, and closing on focus loss, document
 * replacement and scrolling.
 */
package torn.editor.completion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Both managers on one text area in a shown frame, driven by key events as a user would.
 */
class CompletionManagerTest
{
    private JFrame frame;
    private JTextArea textArea;
    private JButton button;
    private CodeCompletionManager completion;
    private ParameterCompletionManager hints;
    /**
     * Number of hint items signatures() builds; one test raises it to 50 to see the popup's height
     * capped.
     */
    private int itemCount = 2;
    
    /* the program's part: the words that start with the letters before the caret */
    private ExpansionInfo words(String text)
    {
        // The lazy prefix, which spans newlines through (?s), leaves the longest run of lowercase
        // letters at the end: "x al" gives "al" and "alp " gives "".
        String prefix = text.replaceAll("(?s).*?([a-z]*)$", "$1");
        List<ExpansionOpportunity> items = new ArrayList<ExpansionOpportunity>();
        for(String word : new String[] { "alpha", "alps", "beta" })
        {
            if(word.startsWith(prefix))
                items.add(new ExpansionOpportunity(word, word.substring(prefix.length())));
        }
        // With "alps" typed only alps matches, and its expansion is empty.
        return prefix.isEmpty() || items.isEmpty() ? null : new ExpansionInfo(prefix, items);
    }
    
    /* hints after an open "f(" */
    private ExpansionInfo signatures(String text)
    {
        List<ExpansionOpportunity> items = new ArrayList<ExpansionOpportunity>();
        for(int i = 0; i < itemCount; i++)
            items.add(new ExpansionOpportunity("f(int a" + i + ") with a long enough description", ""));
        // Hints are offered only when the text before the caret ends exactly in "f(".
        return text.endsWith("f(") ? new ExpansionInfo("f", items) : null;
    }
    
    @BeforeEach
    void show() throws Exception
    {
        SwingUtilities.invokeAndWait(() ->
        {
            textArea = new JTextArea();
            completion = new CodeCompletionManager(textArea, (document, caret) -> words(textArea.getText().substring(0, caret)));
            hints = new ParameterCompletionManager(textArea, (document, caret) -> signatures(textArea.getText().substring(0, caret)));
            button = new JButton("other");
            frame = new JFrame();
            frame.add(new JScrollPane(textArea));
            frame.add(button, "South");
            frame.setBounds(100, 300, 400, 200);
            frame.setVisible(true);
            textArea.requestFocusInWindow();
        });
        // The wait lets the frame show and take focus; the assertion matters because a popup
        // closes when the text area loses focus.
        waitFor(400);
        assertTrue(textArea.isFocusOwner());
    }
    
    @AfterEach
    void dispose() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }
    
    private void edt(Runnable task) throws Exception
    {
        SwingUtilities.invokeAndWait(task);
        waitFor(100);
    }
    
    /* sleeps, so that the window system reports the windows' moves, then lets the popups opened
       from invokeLater show */
    private void waitFor(long millis) throws Exception
    {
        Thread.sleep(millis);
        SwingUtilities.invokeAndWait(() -> {});
        SwingUtilities.invokeAndWait(() -> {});
    }
    
    private void setText(String text) throws Exception
    {
        edt(() -> textArea.setText(text));
    }
    
    private void press(int keyCode, int modifiers) throws Exception
    {
        // The event goes directly to the text area, so its key bindings handle it without a real
        // keyboard.
        edt(() -> textArea.dispatchEvent(new KeyEvent(textArea, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED)));
    }
    
    private void press(int keyCode) throws Exception
    {
        press(keyCode, 0);
    }
    
    private void type(char c) throws Exception
    {
        // A typed event inserts the character, which is what refreshes an open popup.
        edt(() -> textArea.dispatchEvent(new KeyEvent(textArea, KeyEvent.KEY_TYPED,
                System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
    }
    
    /* the description, then the items, the selected one marked with * */
    private static String shown(CompletionManager manager)
    {
        // The content pane is walked only while the popup is activated; otherwise the text is
        // "closed".
        return manager.isActivated() ? shown(manager.popup.getContentPane()) : "closed";
    }
    
    private static String shown(Container container)
    {
        String result = "";
        // The recursion reaches the list inside its scroll pane and panel; the label is met first,
        // so the description leads.
        for(Component child : container.getComponents())
        {
            if(child instanceof JLabel)
                result += ((JLabel)child).getText() + ":";
            else if(child instanceof JList)
            {
                JList<?> list = (JList<?>)child;
                for(int i = 0; i < list.getModel().getSize(); i++)
                    result += " " + (list.isSelectedIndex(i) ? "*" : "") + list.getModel().getElementAt(i);
            }
            else if(child instanceof Container)
                result += shown((Container)child);
        }
        return result;
    }
    
    /* the caret line on the screen */
    private Rectangle caretLine() throws Exception
    {
        // modelToView gives text area coordinates; moving them to the screen makes them comparable
        // with the popup window's position.
        Rectangle line = textArea.modelToView(textArea.getCaretPosition());
        line.translate(textArea.getLocationOnScreen().x, textArea.getLocationOnScreen().y);
        return line;
    }
    
    @Test
    void completionOpensBelowTheCaretLine() throws Exception
    {
        setText("x al");
        press(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
        assertEquals("al: *alpha alps", shown(completion));
        assertEquals(caretLine().x, completion.popup.getX());
        // The completion popup's left edge is at the caret and its top is at the bottom of the
        // caret line.
        assertEquals(caretLine().y + caretLine().height, completion.popup.getY());
        
        // Without an expansion manager, activation shows nothing.
        completion.setExpansionManager(null);
        edt(() -> completion.activate());
        assertEquals("closed", shown(completion));
        
        completion.setExpansionManager((document, caret) -> words(textArea.getText().substring(0, caret)));
        // "x " ends in no letters, so words() returns null and the popup stays closed.
        setText("x ");
        edt(() -> completion.activate());
        assertEquals("closed", shown(completion));
    }
    
    @Test
    void enterInsertsTheSelectedItemAndEscapeNothing() throws Exception
    {
        setText("al");
        edt(() -> completion.activate());
        press(KeyEvent.VK_DOWN);
        press(KeyEvent.VK_DOWN);
        press(KeyEvent.VK_UP);
        // With two items, the second Down tries index 2, which is out of range and ignored, so Up
        // then Down end on alps.
        press(KeyEvent.VK_DOWN);
        assertEquals("al: alpha *alps", shown(completion));
        press(KeyEvent.VK_ENTER);
        waitFor(400);
        assertEquals("alps", textArea.getText());
        // Enter inserted the expansion "ps" after "al" and left the caret after it.
        assertEquals(4, textArea.getCaretPosition());
        assertEquals("closed", shown(completion));
        
        edt(() -> completion.activate());
        // Escape closes without inserting anything.
        press(KeyEvent.VK_ESCAPE);
        assertEquals("alps", textArea.getText());
        assertEquals("closed", shown(completion));
    }
    
    @Test
    void typingAndBackspaceRefreshThePopup() throws Exception
    {
        setText("al");
        edt(() -> completion.activate());
        type('p');
        type('s');
        assertEquals("alps: *alps", shown(completion));
        press(KeyEvent.VK_BACK_SPACE);
        assertEquals("alp: *alpha alps", shown(completion));
        // The space leaves an empty prefix, so the popup closes, yet the space is still typed.
        type(' ');
        assertEquals("closed", shown(completion));
        assertEquals("alp ", textArea.getText());
    }
    
    @Test
    void caretMovesFocusAndDocumentFollow() throws Exception
    {
        setText("alp");
        edt(() -> completion.activate());
        // The caret moves back to offset 2, so the prefix shrinks to "al" and the popup refreshes.
        press(KeyEvent.VK_LEFT);
        waitFor(300);
        assertEquals("al: *alpha alps", shown(completion));
        
        edt(() -> button.requestFocusInWindow());
        waitFor(200);
        assertEquals("closed", shown(completion));
        
        edt(() -> textArea.requestFocusInWindow());
        waitFor(200);
        edt(() -> completion.activate());
        // Replacing the document closes the popup.
        edt(() -> textArea.setDocument(new PlainDocument()));
        assertEquals("closed", shown(completion));
    }
    
    @Test
    void hintsOpenAboveTheCaretLine() throws Exception
    {
        setText("y\nf(");
        // Ctrl+Shift+Space opens hints, shown with no selected item, and with the popup's bottom
        // on the top of the caret line.
        press(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertEquals("f: f(int a0) with a long enough description f(int a1) with a long enough description", shown(hints));
        assertEquals(caretLine().y, hints.popup.getY() + hints.popup.getHeight());
        assertEquals("closed", shown(completion));
        
        press(KeyEvent.VK_ESCAPE);
        assertEquals("closed", shown(hints));
        assertEquals("y\nf(", textArea.getText());
    }
    
    @Test
    void keysKeepTheirWorkWhileNoPopupShows() throws Exception
    {
        setText("al\nf(");
        edt(() -> textArea.setCaretPosition(2));
        press(KeyEvent.VK_ESCAPE);
        press(KeyEvent.VK_ENTER);
        // Offsets are a0 l1 \n2 \n3 f4; after Enter the caret is at 3, and Down takes it to the
        // start of "f(", offset 4.
        assertEquals("al\n\nf(", textArea.getText());
        press(KeyEvent.VK_DOWN);
        assertEquals(4, textArea.getCaretPosition());
        
        // Ctrl+Space while shown changes nothing; Escape reaches each popup through the other's override.
        edt(() -> textArea.setCaretPosition(2));
        press(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
        // A second Ctrl+Space while the popup shows neither changes the selection nor inserts
        // text.
        press(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
        assertEquals("al: *alpha alps", shown(completion));
        assertEquals("al\n\nf(", textArea.getText());
        press(KeyEvent.VK_ESCAPE);
        assertEquals("closed", shown(completion));
        
        // Offset 6 is right after "f(", where signatures() offers hints.
        edt(() -> textArea.setCaretPosition(6));
        edt(() -> hints.activate());
        assertTrue(hints.isActivated());
        press(KeyEvent.VK_ESCAPE);
        assertFalse(hints.isActivated());
    }
    
    @Test
    void popupsStayOnTheScreenAndInTheVisibleArea() throws Exception
    {
        int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
        int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
        edt(() -> frame.setLocation(screenWidth - 150, 20));
        setText("f(");
        edt(() -> hints.activate());
        // Near the right screen edge the wide hint popup ends on the edge and starts left of the
        // caret.
        assertEquals(screenWidth, hints.popup.getX() + hints.popup.getWidth());
        assertTrue(hints.popup.getX() < caretLine().x);
        // The popup's height equals the caret line's screen y, so it spans from the top of the
        // screen down to that line.
        assertEquals(caretLine().y, hints.popup.getHeight());
        
        itemCount = 50;
        edt(() -> frame.setLocation(100, 500));
        waitFor(300);
        edt(() -> hints.activate());
        // Fifty items ask for more rows than fit, and the popup height stops at 300.
        assertEquals(300, hints.popup.getHeight());
        
        edt(() -> frame.setLocation(100, screenHeight - 40));
        setText("al");
        edt(() -> completion.activate());
        // Near the bottom of the screen, the completion popup ends exactly on the screen's bottom
        // edge.
        assertEquals(screenHeight, completion.popup.getY() + completion.popup.getHeight());
        
        // Moving the window reopens no closed popup; scrolling the anchor out of view hides one.
        press(KeyEvent.VK_ESCAPE);
        edt(() -> frame.setLocation(100, 300));
        waitFor(300);
        assertEquals("closed", shown(completion));
        // Fifty newlines after "al" make the text taller than the view, so the caret line can be
        // scrolled away.
        setText("al" + new String(new char[50]).replace('\0', '\n'));
        edt(() -> textArea.setCaretPosition(2));
        edt(() -> completion.activate());
        assertTrue(completion.isActivated());
        // Scrolling to y 600 takes the caret line out of view, which closes the popup.
        edt(() -> textArea.scrollRectToVisible(new Rectangle(0, 600, 1, 1)));
        waitFor(300);
        assertEquals("closed", shown(completion));
    }
}
