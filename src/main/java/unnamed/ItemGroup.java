/*
 * Groups CheckableItems so that at most one is marked as checked, like a radio group. selectItem
 * unchecks every member and then checks the chosen one, getSelected returns the first checked
 * member, and findById matches on the kind field.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ItemGroup {
	private Vector items = new Vector();
	
	public final void addItem(CheckableItem option) {
		items.addElement(option);
	}
	
	public final boolean selectItem(CheckableItem option) {
		// A non-member is ignored and gives false, leaving all states unchanged.
		if(this.items.contains(option))
		{
			Enumeration en = this.items.elements();
			while(en.hasMoreElements())
			{
				CheckableItem o = (CheckableItem)en.nextElement();
				o.setChecked(false);
			}
			option.setChecked(true);
			return true;
		}
		return false;
	}
	
	public final boolean containsItem(CheckableItem option) {
		return items.contains(option);
	}
	
	public final CheckableItem findById(int itemId) {
		Enumeration en = this.items.elements();
		while(en.hasMoreElements())
		{
			CheckableItem o = (CheckableItem)en.nextElement();
			if(o.kind == itemId)
				return o;
		}
		return null;
	}
	
	public final CheckableItem getSelected() {
		Enumeration en = this.items.elements();
		
		while(en.hasMoreElements())
		{
			CheckableItem e = (CheckableItem)en.nextElement();
			if(e.isChecked())
				return e;
		}
		return null;
	}
	
}
