/*
 * Base for popup completion on a text component: it owns the popup window, listens to focus,
 * caret, ancestor and document events, and routes key strokes to popup actions according to state.
 * isActivated is true exactly while the popup window exists and is visible. Editing right at the
 * caret re-activates at once at the new position. Caret and ancestor moves start the updater,
 * whose runnable calls activate at the current caret. Subclasses supply activate(int), pane
 * creation and popup placement.
 */
package torn.editor.completion;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.editor.common.TextComponentDocumentHandler;
import torn.util.Function;
import torn.util.Timeout;

public abstract class CompletionManager
{
    protected static final KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    
    protected final JTextComponent textComponent;
    protected ExpansionManager expansionManager;
    protected JWindow popup;
    
    /* update on timeout */
    protected final Timeout updater = new Timeout(200, new Runnable()
    {
        public void run()
        {
            activate();
        }
    });
    
    /* listen to documents and follow edits at the caret */
    protected final TextComponentDocumentHandler documentHandler = new TextComponentDocumentHandler()
    {
        public void insertUpdate(DocumentEvent e)
        {
            // Typing one character at caret 10 re-activates at 11. Inserts away from the caret are
            // ignored.
            if(isActivated() && e.getOffset() == textComponent.getCaretPosition())
                activate(e.getOffset() + e.getLength());
        }
        
        public void removeUpdate(DocumentEvent e)
        {
            // Only removals ending at the caret count. A backspace deleting 10..11 with the caret
            // at 11 re-activates at 10.
            if(isActivated() && 
               e.getOffset() + e.getLength() == textComponent.getCaretPosition())
                activate(e.getOffset());
        }
        
        public void changedUpdate(DocumentEvent e)
        {
        }
        
        public void documentChanged()
        {
            deactivate();
        }
    };
    
    /* hide on focus lost */
    protected final FocusListener focusListener = new FocusListener()
    {
        public void focusLost(FocusEvent e)
        {
            deactivate();
        }
        
        public void focusGained(FocusEvent e)
        {
            // Gaining focus tries to open the popup at the caret even if it was closed before. It
            // stays hidden when no expansion info is found there.
            activate();
        }
    };
    
    protected CodeCompletionPane codeCompletionPane;
    
    protected CompletionManager(JTextComponent textComponent, ExpansionManager expansionManager)
    {
        // The component is required, since every listener and key binding below is attached to it.
        if(textComponent == null)
            throw new IllegalArgumentException("Null component");
        
        this.textComponent = textComponent;
        this.expansionManager = expansionManager;
        
        /* listen for focus changes */
        textComponent.addFocusListener(focusListener);
        
        /* listen for ancestor moves => update */
        textComponent.addAncestorListener(new AncestorListener()
        {
            public void ancestorRemoved(AncestorEvent e)
            {
            }
            
            public void ancestorMoved(AncestorEvent e)
            {
                if(isActivated())
                    updater.start();
            }
            
            public void ancestorAdded(AncestorEvent e)
            {
            }
        });
        
        /* listen to editing */
        documentHandler.install(textComponent);
        
        /* listen for caret changes */
        textComponent.addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent e)
            {
                if(isActivated())
                    updater.start();
            }
        });
    }
    
    /**
     * If the key is already bound, the action stored under its ActionMap key is wrapped, so it
     * still runs when the state does not match. Otherwise the override object serves as both the
     * InputMap value and the ActionMap key. Only the component's default InputMap is read.
     */
    protected final void overrideAction(KeyStroke key, Function action, boolean active)
    {
        InputMap im = textComponent.getInputMap();
        ActionMap am = textComponent.getActionMap();
        Object oldKey = im.get(key);
        if(oldKey == null)
        {
            ActionOverride over = new ActionOverride(null, action, active);
            
            im.put(key, over);
            am.put(over, over);
        }
        else
        {
            // If the bound name has no action in the ActionMap, oldAction is null, and the key
            // then does nothing while the state does not match.
            am.put(oldKey, new ActionOverride(am.get(oldKey), action, active));
        }
    }
    
    public final ExpansionManager getExpansionManager()
    {
        return expansionManager;
    }
    
    public final void setExpansionManager(ExpansionManager manager)
    {
        expansionManager = manager;
    }
    
    public final boolean isActivated()
    {
        return popup != null && popup.isVisible();
    }
    
    public final void deactivate()
    {
        updater.stop();
        if(isActivated())
        {
            popup.setVisible(false);
        }
    }
    
    /**
     * Returns null when there is no document or no expansion manager. Both activate
     * implementations treat null as a reason to hide the popup.
     */
    protected final ExpansionInfo getExpansionInfo(int caretPosition)
    {
        Document document = textComponent.getDocument();
        if(document == null)
            return null;
        
        if(expansionManager == null)
            return null;

        return expansionManager.getExpansionInfo(document, caretPosition);
    }
    
    public final void activate()
    {
        activate(textComponent.getCaretPosition());
    }
    
    protected abstract void activate(int pos);
    
    protected abstract CodeCompletionPane createCodeCompletionPane();
    
    protected abstract void showPopup(Point point, String description, List<ExpansionOpportunity> list);
    
    /* if activation state matches => run that action, else run old action from ActionMap */
    protected final class ActionOverride extends AbstractAction
    {
        private final Action oldAction;
        private final Function function;
        private final boolean active;
        
        ActionOverride(Action oldAction, Function function, boolean active)
        {
            this.oldAction = oldAction;
            this.function = function;
            this.active = active;
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // An override registered with active=true runs only while the popup is visible. One
            // with false runs only while it is hidden.
            if(active == isActivated())
                function.invoke();
            else if(oldAction != null)
                oldAction.actionPerformed(e);
        }
    }
}
