package torn.editor.completion;

/**
 * One item of a popup: the description is shown, the expansion is the text that choosing the item
 * inserts at the caret.
 */
public class ExpansionOpportunity
{
    public final String description;
    /**
     * An empty expansion makes the item a hint that inserts nothing.
     */
    public final String expansion;
    
    public ExpansionOpportunity(String description, String expansion)
    {
        this.description = description;
        this.expansion = expansion;
    }
}
