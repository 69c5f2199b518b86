package com.tormetor.android.automemman;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The whitelist is a comma-separated list of package names stored under "whitelist" in the default
 * preferences. The static fields are shared with the static adapter.
 */
public class Whitelist extends ListActivity {

	static PackageManager pm;
	private static ActivityManager am;
	static String[] whitelist;
	private static String emptyList;
	private int itemSelected;
	private static Drawable mIcon1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pm = getPackageManager();
		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		mIcon1 = getResources().getDrawable(R.drawable.default_icon);
		emptyList = (String) getText(R.string.empty_list);

		// The adapter reads pm, mIcon1 and emptyList, so they must be set before it is created.
		setListAdapter(new EfficientAdapter(this));
	}

	/**
	 * Create context menu upon selection
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// Kept in a field because the dialog callback runs after this method returns.
			itemSelected = position;

			new AlertDialog.Builder(this).setItems(
					R.array.whitelist_context_menu,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only the first menu entry acts; it removes the tapped package.
							if (which == 0) {
								/* get whitelist preferences */
								Context context = getApplicationContext();
								SharedPreferences sharePrefs = PreferenceManager
										.getDefaultSharedPreferences(context);
								String whiteList = sharePrefs.getString(
										"whitelist", "");
								String[] whiteListArray = whiteList.split(",");
								// With a single entry temp stays empty, so removing it leaves an
								// empty whitelist.
								String temp = "";

								/* remove item selected from whitelist */
								if (whiteListArray.length > 1) {
									// The list position is the index into the split array. The
									// other entries are joined again, so no stray separator remains
									// and an entry that contains the removed name stays whole.
									for (int i = 0; i < whiteListArray.length; i++)
										if (i != itemSelected)
											temp += (temp.equals("") ? "" : ",")
													+ whiteListArray[i];
								}

								/* save preference */
								SharedPreferences.Editor editor = sharePrefs
										.edit();
								editor.putString("whitelist", temp);
								editor.commit();

								/* refresh whitelist variable */
								whiteList = sharePrefs.getString("whitelist",
										"");
								// Updates the static array the adapter reads. Setting the same
								// adapter again redraws the rows.
								whitelist = whiteList.split(",");

								/* re-adjust list view */
								setListAdapter(getListAdapter());
							}
						}
					}).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter to manage list
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String appName = null;
		private Drawable procIcon = null;

		public EfficientAdapter(Context context) {
			/* get whitelist preferences */
			SharedPreferences sharePrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			String whiteList = sharePrefs.getString("whitelist", "");
			// An empty preference splits into one empty element, so the list still shows one row.
			whitelist = whiteList.split(",");
			
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Counts the placeholder row too when the whitelist is empty.
			return whitelist.length;
		}

		public Object getItem(int position) {
			// The item is just its index into whitelist.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * An empty first element means nothing is whitelisted; that row shows the empty-list text
		 * with no icon. An unknown package shows its raw name and the default icon.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			/* read the application name(s) */
			if (!whitelist[0].equals("")) {
				try {
					ApplicationInfo appInfo = pm.getApplicationInfo(
							whitelist[position],
							PackageManager.GET_META_DATA);
					appName = appInfo.loadLabel(pm).toString();
					procIcon = pm.getApplicationIcon(whitelist[position]);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					appName = whitelist[position];
					procIcon = mIcon1;
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					procIcon = mIcon1;
				}
			} else {
				appName = emptyList;
				procIcon = null;
			}

			/* A ViewHolder keeps references to children views to avoid
			 * unneccessary calls findViewById() on each row.
			 */
			ViewHolder holder;

			/* when convertView is not null, we can reuse it directly, there is
			 * no need to re-inflate it.  We only inflate a new View when the
			 * convertView supplied by ListView is null.
			 */
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.proc_list_view, null);
				/* create a ViewHolder and store references to the two children
				 * views we need.
				 */
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.icon = (ImageView) convertView.findViewById(R.id.image);

				/* bind the data efficiently with the holder */
				convertView.setTag(holder);
			} else {
				/* get holder back..much faster than inflate */
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			holder.name.setText(appName);
			holder.icon.setImageDrawable(procIcon);

			return convertView;
		}

		static class ViewHolder {
			TextView name;
			ImageView icon;
		}
	}
}
