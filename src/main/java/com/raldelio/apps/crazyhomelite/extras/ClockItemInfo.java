/*
 * An ItemInfo subclass that adds no members; both constructors just forward to ItemInfo's.
 */
package com.raldelio.apps.crazyhomelite.extras;

import com.raldelio.apps.crazyhomelite.ItemInfo;

public class ClockItemInfo extends ItemInfo
{
    public ClockItemInfo()
    {
        super();
    }

    public ClockItemInfo(ItemInfo info)
    {
        super(info);
    }
}
