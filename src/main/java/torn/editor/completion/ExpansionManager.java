package torn.editor.completion;

import javax.swing.text.Document;

/**
 * Implemented by the program that uses the library: tells what can be offered at a caret offset.
 */
public interface ExpansionManager
{
    /**
     * Returns null when there is nothing to offer at the offset.
     */
    ExpansionInfo getExpansionInfo(Document document, int caretPosition);
}
