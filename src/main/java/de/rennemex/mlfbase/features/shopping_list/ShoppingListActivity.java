/*
 * Shows the stored shopping list items in a ListView whose adapter is rebuilt in onStart. Every
 * label, title and menu switch comes from the config module named by the CALLER_FEATURENAME extra.
 * The options menu can delete all entries, mail the list as HTML, add a typed entry, or scan a
 * barcode once camera permission is granted. It also has an organize mode that hides the other
 * actions until finishing it rebuilds the menu. Scanning runs in ShoppingListScanBarcodeActivity,
 * whose result either reloads the adapter or shows a scan error. The empty-list label is handed to
 * the adapter and is also toggled here after each change.
 */
package de.rennemex.mlfbase.features.shopping_list;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListModel;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.features.shopping_list.adapter.ShoppingListListAdapter;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PermissionUtils;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListActivity extends BaseActivity {
	/**
	 * Shown only while the DAO holds no items; besides the adapter, this activity sets its
	 * visibility after a delete-all, a manual insert and a successful scan.
	 */
	private TextView textViewEmpty;
	/**
	 * Key for every PEConfigReader.getModuleByString lookup; it is set once in onCreate and
	 * forwarded to the scanner activity so both read the same module.
	 */
	protected String featureName;
	private ListView listView;
	private ShoppingListListAdapter adapter;
	/**
	 * Kept from the last onPrepareOptionsMenu so the organize branch can switch items directly; it
	 * is null until the menu has been prepared once.
	 */
	private Menu menu;
	/**
	 * Request code for the scanner activity, matched in onActivityResult.
	 */
	private static final int VISION_SCANNER_REQUEST = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_list);
		// Must be read before any config lookup below, since each one keys on featureName.
		featureName = this.getIntent().getStringExtra("CALLER_FEATURENAME");
		textViewEmpty = (TextView) findViewById(R.id.textViewEmpty);
		textViewEmpty.setText(Html
				.fromHtml(PEConfigReader.getModuleByString(featureName).getString("TextEmptyList")));
		// Initial state comes from a full query of all stored items: zero items shows the empty
		// text, one or more hides it.
		textViewEmpty.setVisibility(App.getInstance().getDaoSession().getShoppingListModelDao()
				.queryBuilder().list().size() > 0 ? View.GONE : View.VISIBLE);
		setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		listView = (ListView) findViewById(R.id.listView);
		// The same view is reported again in onRestart, so coming back from another screen is
		// counted as well.
		GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
				PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
				PEConfigReader.getModuleByString(featureName).getString("Title"));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
				PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
				PEConfigReader.getModuleByString(featureName).getString("Title"));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Titles are reread from config each time the menu is prepared; the visibility rules below
		// only ever hide items.
		menu.findItem(R.id.action_organize).setTitle(PEConfigReader.getModuleByString(featureName).getString("OrganizeTitle"));
		menu.findItem(R.id.action_share).setTitle(PEConfigReader.getModuleByString(featureName).getString("MailTitle"));
		menu.findItem(R.id.action_deleteall).setTitle(PEConfigReader.getModuleByString(featureName).getString("DeleteAllTitle"));
		if (!PEConfigReader.getModuleByString(featureName).getBool("MailEnabled"))
			menu.findItem(R.id.action_share).setVisible(false);
		// With an empty list there is nothing to delete or mail, so both actions are hidden even
		// when MailEnabled is true.
		if (listView.getCount() == 0) {
			menu.findItem(R.id.action_deleteall).setVisible(false);
			menu.findItem(R.id.action_share).setVisible(false);
		}
		if (!PEConfigReader.getModuleByString(featureName).getBool("OrganizeEnabled")
				|| listView.getCount() == 0)
			menu.findItem(R.id.action_organize).setVisible(false);

		// Scanning needs both the ScanEnabled switch and a back-facing camera.
		if (!PEConfigReader.getModuleByString(featureName).getBool("ScanEnabled") || !App.hasBackFacingCamera())
			menu.findItem(R.id.action_scanbarcode).setVisible(false);
		if (!PEConfigReader.getModuleByString(featureName).getBool("UserContentEnabled"))
			menu.findItem(R.id.action_createentry).setVisible(false);
			// Saved for onOptionsItemSelected, which toggles item visibility itself during
			// organize mode.
			this.menu=menu;
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shopping_list, menu);
		App.changeColorOfItem(menu.findItem(R.id.action_scanbarcode));
		App.changeColorOfItem(menu.findItem(R.id.action_createentry));
		return true;
	}

	/**
	 * Builds the HTML mail body by filling "{Ingredients}" in MailBody. Items with cellMode 2 are
	 * left out. A quantity of 0 and a null unit are omitted. Entries are separated by line breaks.
	 * Example: (2, "kg", "Flour") and (0, null, "Salt") give "2 kg Flour<br/>Salt".
	 */
	String processMailContent() {
		String mainstring = PEConfigReader.getModuleByString(featureName).getString("MailBody");
		String ingredients = "";
		List<ShoppingListModel> allItemsInList = App.getInstance().getDaoSession()
				.getShoppingListModelDao().queryBuilder().list();
		for (ShoppingListModel item : allItemsInList) {
			if (item.getCellMode() != 2) {
				// The separator is added only before the second and later included entries, so the
				// list has no leading or trailing break.
				if (!ingredients.isEmpty())
					ingredients += "<br/>";
		// If reading the quantity or unit throws, the catch still appends the item name so the
		// entry is not lost.
		try {
				if (item.getQuantity() != 0)
					ingredients += item.getQuantity() + " ";
				if (item.getQuantityUnit() != null)
					ingredients += item.getQuantityUnit() + " ";
				ingredients += item.getItemName();
		} catch (Exception e) {
						ingredients += item.getItemName();
			}
			}
			
		}
		// String.replace returns MailBody unchanged when it has no "{Ingredients}" placeholder.
		return mainstring.replace("{Ingredients}", ingredients);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for delete-all, share and create; the last branch takes its result from super
		// instead.
		boolean handled = true;
		int id = item.getItemId();
		// Deletion happens only from the dialog's positive button; the negative button has no
		// listener and just dismisses.
		if (id == R.id.action_deleteall) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(PEConfigReader.getModuleByString(featureName).getString("TextDeleteAllYes"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							GA.trackEvent(
									PEConfigReader.getModuleByString(featureName).getString(
											"TitleAnalytics"),
									MLFGaIntStrings.ShoppingListEventsDeleteAllAction,
									MLFGaIntStrings.ShoppingListEventsDeleteAllLabel);
							// Removes every row, then notifies the adapter and shows the empty
							// label directly, because the list is now known to be empty.
							App.getInstance().getDaoSession().getShoppingListModelDao().deleteAll();
							adapter.notifyDataSetChanged();
							textViewEmpty.setVisibility(View.VISIBLE);
						}
					});
			builder.setNegativeButton(PEConfigReader.getModuleByString(featureName).getString("TextDeleteAllNo"),
					null);
			builder.setMessage(PEConfigReader.getModuleByString(featureName).getString("TextDeleteAll"));
			Dialog locationDialog = builder.create();
			locationDialog.show();
		} else if (id == R.id.action_share) {
			GA.trackView(
					PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
					PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")
							+ MLFGaIntStrings.ShoppingListScreenShareEmailSuffix,
					PEConfigReader.getModuleByString(featureName).getString("Title")
							+ MLFGaIntStrings.ShoppingListScreenShareEmailSuffix);
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_SUBJECT, PEConfigReader.getModuleByString(featureName).getString("MailSubject"));
			// Html.fromHtml turns the HTML body from processMailContent into styled text for the
			// mail client.
			email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(processMailContent()));
			// need this to prompts email client only
			email.setType("message/rfc822");
			email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The chooser title is read from the App module, not from the feature module.
			startActivity(Intent.createChooser(email, PEConfigReader.getModule(Feature.App).getString(
					"EmailChooseClientTitle")));
		} 
		else if (id == R.id.action_createentry) {
			GA.trackView(
					PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
					PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")
							+ MLFGaIntStrings.ShoppingListScreenManualEditSuffix,
					PEConfigReader.getModuleByString(featureName).getString("Title")+"("+ PEConfigReader.getModuleByString(featureName).getString(
							"UserContentAddText")+")");
			// The keyboard is forced visible on the dialog's window after show(), so both buttons
			// hide it again explicitly.
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			final EditText input = new EditText(this);
			AlertDialog ad = new AlertDialog.Builder(this)
					.setMessage(PEConfigReader.getModuleByString(featureName).getString("UserContentAddText"))
					.setView(input)
					.setPositiveButton(PEConfigReader.getModuleByString(featureName).getString("UserContentYes"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
									if (String.valueOf(input.getText()) != null) {
										// Manual entries get no origin and cellMode 1, unlike
										// scanned entries, which carry the Barcode_Poster origin.
										ShoppingListModel sdm = new ShoppingListModel();
										sdm.setOrigin(null);
										sdm.setCellMode(1);
										sdm.setItemName(String.valueOf(input.getText()));
										App.getInstance().getDaoSession().getShoppingListModelDao()
												.insert(sdm);
										// After the insert the list has at least one item, so the
										// empty label is hidden without querying.
										adapter.refreshListView();
										textViewEmpty.setVisibility(View.GONE);
										GA.trackEvent(
												PEConfigReader.getModuleByString(featureName).getString(
														"TitleAnalytics"),
												MLFGaIntStrings.ShoppingListEventsManualEditCreateAction,
												sdm.getItemName());
										imm.hideSoftInputFromWindow(getWindow().getDecorView()
												.getWindowToken(), 0);
									}
								}
							})
					.setNegativeButton(PEConfigReader.getModuleByString(featureName).getString("UserContentNo"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									imm.hideSoftInputFromWindow(getWindow().getDecorView()
											.getWindowToken(), 0);
								}
							}).show();
			// Set after show(), once the dialog's window exists.
			ad.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		else {
			// Camera permission is requested first; only on grant does the scanner start, with
			// featureName, for a result. A denial shows a toast.
			if (id == R.id.action_scanbarcode) {
											PermissionListener permissionlistener = new PermissionListener() {
													@Override
													public void onPermissionGranted() {
														  Intent i = new Intent(ShoppingListActivity.this, ShoppingListScanBarcodeActivity.class);
														  i.putExtra("CALLER_FEATURENAME",featureName);
														  startActivityForResult(i,VISION_SCANNER_REQUEST);
													}

													@Override
													public void onPermissionDenied(ArrayList<String> deniedPermissions) {
														Toast.makeText(ShoppingListActivity.this, R.string.permissions_denied_toast_text, Toast.LENGTH_SHORT).show();
													}
												};
							
												//ask permission
												PermissionUtils.checkCameraPermission(this,permissionlistener);
		
			}
			// Hides every action except organize_finish through the saved menu, then switches the
			// adapter into organize mode and reloads it.
			if (id == R.id.action_organize) {
				MenuItem organize_item = menu.findItem(R.id.action_organize);
				MenuItem scan_item = menu.findItem(R.id.action_scanbarcode);
				MenuItem create_item = menu.findItem(R.id.action_createentry);
				MenuItem share_item = menu.findItem(R.id.action_share);
				MenuItem deleteall_item = menu.findItem(R.id.action_deleteall);
				MenuItem organize_finish_item = menu.findItem(R.id.action_organize_finish);
				organize_item.setVisible(false);
				scan_item.setVisible(false);
				create_item.setVisible(false);
				share_item.setVisible(false);
				deleteall_item.setVisible(false);
				organize_finish_item.setVisible(true);
				adapter.toggleOrganize();
				adapter.refreshListView();
				GA.trackView(
						PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
						PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")
								+ MLFGaIntStrings.ShoppingListScreenOrganizeSuffix,
						PEConfigReader.getModuleByString(featureName).getString("Title") + " ("
								+ PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + ")");
			}
			if (id == R.id.action_organize_finish) {
				// The menu is built and prepared anew, so each item is shown only as its switches
				// and the list allow.
				invalidateOptionsMenu();
				// The second toggleOrganize call flips the adapter back out of organize mode that
				// the organize branch switched on.
				adapter.toggleOrganize();
				adapter.refreshListView();
				GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
						PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
						PEConfigReader.getModuleByString(featureName).getString("Title"));
			}
			// For the scan, organize and finish items the return value comes from super, after the
			// branch has done its own work.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new adapter replaces the old one on every start; DONOTLINKITEMS defaults to false when
		// the extra is absent.
		adapter = new ShoppingListListAdapter(featureName, textViewEmpty,
				this.getIntent().getBooleanExtra("DONOTLINKITEMS", false));
		listView.setAdapter(adapter);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK means the scanner stored or updated an item, so the list is reloaded and the
		// empty label hidden. Code 3 shows TextScanError, and any other code, such as a cancel,
		// shows nothing.
		if (requestCode == VISION_SCANNER_REQUEST) {
			if (resultCode == RESULT_OK) {
				adapter.refreshListView();
				textViewEmpty.setVisibility(View.GONE);
			} else {
				if(resultCode == 3) {
					Toast toast = Toast.makeText(this,
							PEConfigReader.getModuleByString(featureName).getString("TextScanError"), Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	}
	}
