package torn.editor.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Listens to the document of a text component, and moves to the new one when the component's
 * document is replaced.
 */
public abstract class TextComponentDocumentHandler implements DocumentListener
{
    /* called after the component's document was replaced */
    public abstract void documentChanged();
    
    public void install(JTextComponent component)
    {
        // A component may have no document yet; the property listener picks one up later.
        if(component.getDocument() != null)
            component.getDocument().addDocumentListener(this);
        
        component.addPropertyChangeListener("document", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent e)
            {
                // Without this the replaced document would still send its events here.
                if(e.getOldValue() != null)
                    ((Document)e.getOldValue()).removeDocumentListener(TextComponentDocumentHandler.this);
                if(e.getNewValue() != null)
                    ((Document)e.getNewValue()).addDocumentListener(TextComponentDocumentHandler.this);
                // Called even when the new document is null.
                documentChanged();
            }
        });
    }
}
