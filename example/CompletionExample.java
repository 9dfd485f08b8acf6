/*
 * Opens an editor window on the Swing event thread with two popups on one text area. Each manager
 * gets an ExpansionManager that reads the text up to the caret and returns the items to offer, or
 * null for nothing. The word provider filters WORDS by the letters just before the caret and
 * inserts the rest of the chosen word. The hint provider walks back to the nearest unclosed
 * parenthesis and looks up the call name in SIGNATURES; its items insert nothing.
 */
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.completion.CodeCompletionManager;
import torn.editor.completion.ExpansionInfo;
import torn.editor.completion.ExpansionManager;
import torn.editor.completion.ExpansionOpportunity;
import torn.editor.completion.ParameterCompletionManager;

/**
 * An editor window with both popups: Ctrl+Space completes the word before the caret from a fixed
 * list, Ctrl+Shift+Space shows the signatures of the call that the caret stands in.
 */
public class CompletionExample
{
    /**
     * Candidates are offered in this order, and several share a prefix: "pr" matches print,
     * printf, println, private and protected.
     */
    private static final String[] WORDS = { "print", "printf", "println", "private", "protected", "public", "return", "static" };
    
    /**
     * The first entry of each row is the call name matched against the word before the
     * parenthesis; the remaining entries are the signatures shown as hints.
     */
    private static final String[][] SIGNATURES = {
        { "max", "max(int a, int b)", "max(double a, double b)" },
        { "println", "println()", "println(String text)", "println(Object value)" },
        { "substring", "substring(int begin)", "substring(int begin, int end)" } };
    
    /**
     * On a bad offset this yields an empty string, so both providers below return null.
     */
    private static String textBefore(Document document, int caretPosition)
    {
        try
        {
            return document.getText(0, caretPosition);
        }
        catch(BadLocationException e)
        {
            return "";
        }
    }
    
    /* the word that ends at the end of the text */
    private static String lastWord(String text)
    {
        // Only letters extend the word, so digits stop the scan: "x = abc" gives "abc", "a1" gives
        // "".
        int start = text.length();
        while(start > 0 && Character.isLetter(text.charAt(start - 1)))
            start--;
        return text.substring(start);
    }
    
    public static void main(String[] args)
    {
        // The components are built on the event thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                JTextArea textArea = new JTextArea();
                
                new CodeCompletionManager(textArea, new ExpansionManager()
                {
                    public ExpansionInfo getExpansionInfo(Document document, int caretPosition)
                    {
                        String prefix = lastWord(textBefore(document, caretPosition));
                        List<ExpansionOpportunity> items = new ArrayList<ExpansionOpportunity>();
                        for(String word : WORDS)
                        {
                            // The expansion is the untyped rest of the word: prefix "pri" and word
                            // "private" give "vate".
                            if(word.startsWith(prefix))
                                items.add(new ExpansionOpportunity(word, word.substring(prefix.length())));
                        }
                        // An empty prefix matches every word, so it is refused here rather than
                        // offering the whole list.
                        if(prefix.isEmpty() || items.isEmpty())
                            return null;
                        return new ExpansionInfo("Words starting with \"" + prefix + "\"", items);
                    }
                });
                
                new ParameterCompletionManager(textArea, new ExpansionManager()
                {
                    public ExpansionInfo getExpansionInfo(Document document, int caretPosition)
                    {
                        String text = textBefore(document, caretPosition);
                        // Find the unclosed opening parenthesis nearest to the caret.
                        int open = text.length() - 1;
                        // Scanning backwards, depth counts the ')' still waiting for their '(': in
                        // "max(a, f(b), " the ')' raises depth to 1, the '(' of f lowers it to 0,
                        // and the '(' of max is then found at depth 0, at index 3.
                        for(int depth = 0; open >= 0; open--)
                        {
                            if(text.charAt(open) == ')')
                                depth++;
                            else if(text.charAt(open) == '(')
                            {
                                if(depth == 0)
                                    break;
                                depth--;
                            }
                        }
                        // No unclosed parenthesis before the caret means there is no call to hint
                        // for.
                        if(open < 0)
                            return null;
                        // The name must touch the parenthesis: "max (" gives an empty word and
                        // matches no row.
                        String name = lastWord(text.substring(0, open));
                        for(String[] row : SIGNATURES)
                        {
                            if(row[0].equals(name))
                            {
                                List<ExpansionOpportunity> items = new ArrayList<ExpansionOpportunity>();
                                for(int i = 1; i < row.length; i++)
                                    items.add(new ExpansionOpportunity(row[i], ""));
                                return new ExpansionInfo(name, items);
                            }
                        }
                        return null;
                    }
                });
                
                JFrame frame = new JFrame("Completion example: Ctrl+Space, Ctrl+Shift+Space");
                // Closing the window ends the program.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(new JScrollPane(textArea));
                frame.setSize(600, 400);
                frame.setVisible(true);
            }
        });
    }
}
