/*
 * Collects ListItem objects in an array that grows by one per add, and answers whether the set
 * fits its bounds and whether any item is enabled.
 */
package unnamed;

public final class ItemList2
{
	public ListItem[] items = null;
	public int offset;
	public int total;

	public ItemList2( ) 
	{
		this.offset = 0;
		this.total = 0;
	}

	public final void addItem( ListItem item )
	{
		// Null items are ignored, so the array never holds a null entry.
		if( item == null )
		{
			return;
		}
		
		if( items != null )	
		{
			// Each add copies into a new array one slot longer, so items keeps exactly as many
			// slots as added items.
			ListItem[] newItems = new ListItem[items.length + 1];
			System.arraycopy( items, 0, newItems, 0, items.length );
			newItems[ items.length ] = item;
			items = newItems;
		}
		else
		{
			items = new ListItem[1];
			items[0] = item;
		}		
	}

	public final boolean isComplete()
	{
		// complete when every item is within its bounds, or mostly shown and visible
		
		if( items != null )
		{
			boolean incomplete = false;

			for( int i = 0; i < items.length; ++i )
			{
				if( items[i].isWithinMaxBounds() == false )
				{
					// The threshold is (2 * maxHeight) / 3 in integer math: maxHeight 90 gives 60,
					// so an item overflowing its bounds counts only if taller than 60 and visible.
					if( items[i].height > 2 * items[i].maxHeight/3 )
					{
						if( items[i].isVisible() == false )
						{
							incomplete = true;
							break;
						}
					}
					else				
					{
						incomplete = true;
						break;
					}
						
				}
			} // end for

			if( incomplete == true )
			{
				return false;
			}
		}

		// A list with no items counts as complete.
		return true;
	} 

	public final boolean hasActive()
	{
		if( items != null )
		{
			for( int i = 0; i < items.length; ++i )
			{
				if( items[i].isEnabled() == true )
				{
					return true;
				}
			} // end for
		}

		return false;
	} 
}
