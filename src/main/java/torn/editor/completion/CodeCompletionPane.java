package torn.editor.completion;

import java.util.List;

import javax.swing.JComponent;

/**
 * The content of a popup. The managers invoke the selection methods by name, so they are public.
 */
public interface CodeCompletionPane
{
    JComponent getComponent();
    
    /**
     * With chosen true the items can be chosen and the first one is selected; otherwise they are
     * only shown.
     */
    void setContent(String description, List<ExpansionOpportunity> opportunities, boolean chosen);
    
    void moveSelectionUp();
    
    void moveSelectionDown();
    
    /**
     * Inserts the expansion of the selected item at the caret and closes the popup.
     */
    void acceptSelectedItem();
}
