/*
 * Exposes the SDK to Unity through a single shared object. Unity calls InitTriggers or
 * InitUrlVariables once and fills the tables with the Add methods. iPerceptionTriggerEvent or
 * syveBexSetUrlVariables then hands a table to syveBexSDK. Each table method only prints a message
 * to standard output, and does nothing else, when its table was never initialised.
 */
package com.syvebex.iperceptionssdk;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Java-side entry point for Unity calls. Forwards to syveBexSDK and keeps the trigger and
 * URL-variable tables that Unity fills one entry at a time.
 */
public class UnityBridge
{
	/**
	 * The constructor overwrites this field, so instance() returns the most recently constructed
	 * object.
	 */
	private static UnityBridge instance;
	/**
	 * Set through setContext; showMessage needs it to be set first.
	 */
	private Context context;
    private Hashtable<String, String> triggers;
    private Hashtable<String, String> urlVariables;

    /**
     * The four Invitation fields hold default text that syveBexSetInvitationPopUp replaces. This
     * class only stores them.
     */
    public String InvitationTitle = "Invitation Title To Localize";
    public String InvitationMessage = "Invitation Message To Localize";
    public String InvitationYes = "Yes To Localize";
    public String InvitationNo = "No To Localize";
	
	public UnityBridge()
	{
        instance = this;
	}

	public static UnityBridge instance()
	{
		if(instance == null) {
			instance = new UnityBridge();
		}
		
		return instance;
	}
	
	public void setContext(Context aContext)
	{
		context = aContext;
	}
	
	/*syveBex SDK Calls*/
	public void syveBexInit(String aApiToken)
	{
		syveBexSDK.init(aApiToken);
	}
    
    public void iPerceptionTriggerEvent(Activity aActivity) {
        if(triggers == null) {
            System.out.println("UnityBridge::iPerceptionTriggerEvent() Triggers Hashtable is null. Did you InitTriggers()?");
            return;
        }
        
        // Always passes SKIP_SURVEY_ICON_DISPLAY, together with the bridge's own trigger table.
        EnumSet<syveBexSDK.Options> optionsSet = EnumSet.of(syveBexSDK.Options.SKIP_SURVEY_ICON_DISPLAY);
        syveBexSDK.triggerEvent(triggers, aActivity, optionsSet);
    }
    
    /**
     * Both ints are enum ordinals: 0 selects the first constant. A value outside the range throws
     * ArrayIndexOutOfBoundsException.
     */
    public void syveBexSetIconPosition(int aProjectType, int aIconPosition) {
        ProjectType projectType = ProjectType.values()[aProjectType];
        IconPosition iconPosition = IconPosition.values()[aIconPosition];
        syveBexSDK.setIconPosition(projectType, iconPosition);
    }

    public void syveBexSetUrlVariables() {
        if(urlVariables == null) {
            System.out.println("UnityBridge::syveBexSetUrlVariables() urlVariables Hashtable is null. Did you InitUrlVariables()?");
            return;
        }

        syveBexSDK.setUrlVariables(urlVariables);
    }

    public void syveBexSetShowNotification(boolean aShowNotification) {
        syveBexSDK.setShowNotification(aShowNotification);
    }

    public void syveBexClearCache(Context aContext) {
        syveBexSDK.clearCache(aContext);
    }

    public void syveBexSetInvitationPopUp(String aTitle, String aMessage, String aYesText, String aNoText) {
        this.InvitationTitle = aTitle;
        this.InvitationMessage = aMessage;
        this.InvitationYes = aYesText;
        this.InvitationNo = aNoText;
    }
    
    /**
     * A second call keeps the existing table and its entries and only prints a notice.
     */
    public void InitTriggers()
    {
        if(triggers == null) {
            triggers = new Hashtable<>();
        }
        else {
            System.out.println("UnityBridge::InitTriggers() Triggers Hashtable is already initiated.");
        }
    }

    /**
     * Empties the table but keeps it, so AddTriggers works afterwards without another
     * InitTriggers.
     */
    public void ClearTriggers()
    {
        if(triggers == null) {
            System.out.println("UnityBridge::ClearTriggers() Triggers Hashtable is null. Did you InitTriggers()?");
            return;
        }
        
        triggers.clear();
    }

    /**
     * A repeated key replaces its earlier value. Hashtable throws NullPointerException for a null
     * key or value.
     */
    public void AddTriggers(String aKey, String aValue)
    {
        if(triggers == null) {
            System.out.println("UnityBridge::AddTriggers() Triggers Hashtable is null. Did you InitTriggers()?");
            return;
        }
        
        triggers.put(aKey, aValue);
    }

    public void InitUrlVariables()
    {
        if(urlVariables == null) {
            urlVariables = new Hashtable<>();
        }
        else {
            System.out.println("UnityBridge::InitUrlVariables() urlVariables Hashtable is already initiated.");
        }
    }

    public void ClearUrlVariables()
    {
        if(urlVariables == null) {
            System.out.println("UnityBridge::ClearUrlVariables() urlVariables Hashtable is null. Did you InitUrlVariables()?");
            return;
        }

        urlVariables.clear();
    }

    public void AddUrlVariables(String aKey, String aValue)
    {
        if(urlVariables == null) {
            System.out.println("UnityBridge::AddUrlVariables() Triggers urlVariables is null. Did you InitUrlVariables()?");
            return;
        }

        urlVariables.put(aKey, aValue);
    }

    /**
     * Hashtable iteration order is unspecified, so the output order can vary.
     */
    public void DebugPrintTriggers()
    {
        if(triggers == null) {
            System.out.println("UnityBridge::DebugPrintTriggerValueAtKey() Triggers Hashtable is null. Did you InitTriggers()?");
            return;
        }
        
        Set<String> keys = triggers.keySet();
        Iterator<String> iterator = keys.iterator();
        while(iterator.hasNext()) {
            String k = iterator.next();
            System.out.println("Value of " + k + " is: " + triggers.get(k));
        }
    }

    public void DebugPrintUrlVariables()
    {
        if(urlVariables == null) {
            System.out.println("UnityBridge::DebugPrintUrlVariables() urlVariables Hashtable is null. Did you InitUrlVariables()?");
            return;
        }

        PrintHashTable(urlVariables);
    }

    /**
     * Casts every key and value to String, so a table holding other types throws
     * ClassCastException.
     */
    public void PrintHashTable(Hashtable aHashtable)
    {
        Set keys = aHashtable.keySet();
        Iterator iterator = keys.iterator();
        while(iterator.hasNext()) {
            String k = (String)iterator.next();
            System.out.println("Value of " + k + " is: " + (String)aHashtable.get(k));
        }
    }
	
	/**
	 * Uses the stored context, so setContext must have been called first.
	 */
	public void showMessage(String aMessage)
	{
		Toast.makeText(context, aMessage, Toast.LENGTH_SHORT).show();
	}
}
