package torn.editor.completion;

import java.util.List;

/**
 * What a popup shows: a description and the opportunities under it.
 */
public class ExpansionInfo
{
    public final String description;
    public final List<ExpansionOpportunity> opportunities;
    
    public ExpansionInfo(String description, List<ExpansionOpportunity> opportunities)
    {
        this.description = description;
        // The list is kept as passed, not copied.
        this.opportunities = opportunities;
    }
}
