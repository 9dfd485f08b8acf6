package torn.editor.completion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The description above a list of the items' descriptions. Nothing in it takes the keyboard focus,
 * so the editor keeps it while the popup shows.
 */
public class DefaultCodeCompletionPane implements CodeCompletionPane
{
    private final CompletionManager manager;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JLabel label = new JLabel();
    private final JList<String> list = new JList<String>();
    private List<ExpansionOpportunity> opportunities;
    
    /**
     * With chosen false the items are hints: the list takes no selection, not even from the mouse.
     */
    public DefaultCodeCompletionPane(CompletionManager manager, boolean chosen)
    {
        this.manager = manager;
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A disabled list ignores the mouse, so hints cannot be selected.
        list.setEnabled(chosen);
        // The editor keeps the keyboard focus, and its key bindings go on working.
        list.setFocusable(false);
        label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        panel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        panel.add(label, BorderLayout.NORTH);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
    }
    
    public JComponent getComponent()
    {
        return panel;
    }
    
    public void setContent(String description, List<ExpansionOpportunity> opportunities, boolean chosen)
    {
        this.opportunities = opportunities;
        // Row i stands for opportunity i; select and acceptSelectedItem rely on that.
        String[] items = new String[opportunities.size()];
        for(int i = 0; i < items.length; i++)
            items[i] = opportunities.get(i).description;
        
        label.setText(description);
        list.setListData(items);
        // All rows are asked for; the manager caps the popup's height and the list scrolls.
        list.setVisibleRowCount(items.length);
        // Without a selection acceptSelectedItem finds index -1 and inserts nothing.
        if(chosen)
            list.setSelectedIndex(0);
    }
    
    public void moveSelectionUp()
    {
        select(list.getSelectedIndex() - 1);
    }
    
    public void moveSelectionDown()
    {
        select(list.getSelectedIndex() + 1);
    }
    
    private void select(int index)
    {
        // Moves past either end leave the selection as it is; with none selected, down selects row
        // 0.
        if(index >= 0 && index < opportunities.size())
        {
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
        }
    }
    
    /**
     * The popup is closed before the insert, since an insert while it shows would refresh it.
     */
    public void acceptSelectedItem()
    {
        // Read before deactivate, so closing cannot change which item is inserted.
        int index = list.getSelectedIndex();
        manager.deactivate();
        // replaceSelection inserts at the caret, replacing any selected text.
        if(index >= 0)
            manager.textComponent.replaceSelection(opportunities.get(index).expansion);
    }
}
