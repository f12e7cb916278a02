/*
 * A dock slot that shows one shortcut's icon and an optional label. The child views are found once
 * after inflation, setInfo fills them from a ShortcutInfo, and refreshText applies the label
 * setting and orientation padding, so it can be called again when either of these changes.
 */
package com.raldelio.apps.crazyhomelite.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldelio.apps.crazyhomelite.Launcher;
import com.raldelio.apps.crazyhomelite.R;
import com.raldelio.apps.crazyhomelite.ShortcutInfo;

public class DockIcon extends RelativeLayout
{
	public ImageView mAppIcon;
	public TextView mAppText;
	public ShortcutInfo mShortcutInfo;
	public String mText;
	public int mIndex;
	
	public DockIcon(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		this.mAppIcon = (ImageView) this.findViewById(R.id.app_icon);
		this.mAppText = (TextView) this.findViewById(R.id.dock_icon_label);
	}

	public void setInfo(ShortcutInfo info)
	{
		this.mShortcutInfo = info;
		this.mAppIcon.setImageBitmap(info.mIcon);
		// A missing title becomes an empty label rather than failing.
		if (info.title != null)
			this.mText = info.title.toString();
		else
			this.mText = "";
		this.mAppText.setText(this.mText);
		this.refreshText();
	}

	public void refreshText()
	{
		// Padding values are pixels. With labels hidden, portrait icons get 8 above and below
		// whatever the tray style, and landscape always gets 8 on the left.
		if (Settings.ShowQuickDockLabels)
		{
			if (Launcher.mIsPortrait)
			{
				if (Settings.DockTrayStyle == 0)
					this.mAppIcon.setPadding(0, 0, 0, 0);
				else	
					this.mAppIcon.setPadding(0, 8, 0, 0);
			}
			else
				this.mAppIcon.setPadding(8, 0, 0, 0);
			
			this.mAppText.setVisibility(View.VISIBLE);
		}
		else
		{
			if (Launcher.mIsPortrait)
			{
				if (Settings.DockTrayStyle == 0)
					this.mAppIcon.setPadding(0, 8, 0, 8);
				else	
					this.mAppIcon.setPadding(0, 8, 0, 8);
			}
			else
				this.mAppIcon.setPadding(8, 0, 0, 0);
			
			this.mAppText.setVisibility(View.GONE);
		}
	}
}
