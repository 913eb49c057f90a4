/*
 * Shared base activity for screens that attach one photo and show a rating result. An options
 * menu, rebuilt from ifChoiceYourPhoto each time it opens, launches the camera, an image picker or
 * a photo browser, each with its own request code. onActivityResult then decodes the returned file
 * into issueBitmap scaled to issue_snatch, records which path the photo came from, and sets or
 * clears ifChoiceYourPhoto. Rating screens report back through the same callback, carrying the
 * rating as the intent's action string, and update the rating bars, the label and the hook marks.
 * The view fields are assigned outside this class, and most handlers skip their work when the view
 * they touch is null.
 */
package com.velreren.t.issue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.t.R;
import com.velreren.t.debug.Log;
import com.velreren.t.issue.custom.IssueSearchObject;
import com.velreren.t.utility.BaseActivity;
import com.velreren.t.utility.Function;
import com.velreren.t.utils.GUtils;
import com.velreren.t.utils.Keys;

import java.io.ByteArrayOutputStream;
import java.io.File;

public abstract class QyIssueAbstractActivity extends BaseActivity implements IQyIssueCmd{
	//照片地址1
	protected String issueBrowserAbsPath;
	/**
	 * File path the camera writes to; set when capture is launched, and cleared when an album
	 * photo is picked or the photo is deleted.
	 */
	protected String issueSnatchAbsPath;
	//照片地址2
	protected String issueBitmapPath;
	/**
	 * Preview decoded from the chosen file and scaled to issue_snatch's size; it may keep an
	 * earlier value or be null when decoding fails.
	 */
	protected Bitmap issueBitmap;
	/**
	 * True once a pick result has been handled; it switches the menu to the longer list with the
	 * view and delete entries.
	 */
	protected boolean ifChoiceYourPhoto;
	
	/**
	 * Left compound drawable used as the hook mark on the result views; loaded in onCreate.
	 */
	protected Drawable hookDrawable;
	protected Drawable picDefaultDrawable;
	protected String[] grate_tv;
	protected String[] grate_star;
		
	protected ImageView issue_snatch;
	
	protected RelativeLayout issue_search_frame;
	protected RelativeLayout issue_s_result_frame;
	protected ViewGroup issue_suggest_frame;
	protected RelativeLayout issue_inc_relevance;
	
	protected CheckBox issue_s_result_seen;
	protected TextView issue_s_result_w2c;
	protected TextView issue_s_result_likeu;
	protected RatingBar issue_s_result_grade_heart;
	
	protected RelativeLayout issue_s_result_grade_frame;
	protected RatingBar issue_s_result_grade;
	protected TextView issue_i_like;
	
	protected Drawable rplCmtCheckedDrawable, rplCmtUnCheckedDrawable;
	
	/**
	 * Snapshot helper for the user's view record, created in onCreate.
	 */
	protected ViewRecordWatcher mRecord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drawables and string arrays are loaded once per creation, so subclasses that read them
		// must call super.onCreate first.
		hookDrawable = getResources().getDrawable(R.drawable.hook);
		rplCmtCheckedDrawable = getResources().getDrawable(R.drawable.checked);
		rplCmtUnCheckedDrawable = getResources().getDrawable(
				R.drawable.unchecked);
		picDefaultDrawable = getResources().getDrawable(R.drawable.pic_default);
		grate_tv = this.getResources().getStringArray(R.array.grate_tv);
		grate_star = this.getResources().getStringArray(R.array.grate_star);
		mRecord = new ViewRecordWatcher();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every opening so it matches the current photo state: five entries
		// once a photo is chosen, otherwise capture, album and cancel. Every item gets id 0 and a
		// MENU_KEY_* value as its order, and onMenuItemSelected switches on that order.
		menu.clear();
		
		if(ifChoiceYourPhoto){
			menu.add(0, 0, MENU_KEY_SNATCH,
					R.string.issue_snatch);
			menu.add(0, 0, MENU_KEY_ALBUM,
					R.string.issue_user_photo_album);
			menu.add(0, 0, MENU_KEY_BROWSER,
					R.string.issue_see_photo);
			menu.add(0, 0, MENU_KEY_DELETE,
					R.string.issue_delete_photo);
			menu.add(0, 0, MENU_KEY_CANCEL,
					R.string.issue_cancel);
		}else{
			menu.add(0, 0, MENU_KEY_SNATCH,
					R.string.issue_snatch);
			menu.add(0, 0, MENU_KEY_ALBUM,
					R.string.issue_user_photo_album);
			menu.add(0, 0, MENU_KEY_CANCEL,
					R.string.issue_cancel);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		try{
			// Items are told apart by getOrder(), because every item shares id 0.
			switch (item.getOrder()) {
			case MENU_KEY_SNATCH:
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					// The camera is told to write its full-size image to issue.png at the external
					// storage root, and this path is kept so onActivityResult can decode that
					// file. Without mounted storage only a toast is shown and nothing is launched.
					issueSnatchAbsPath = Environment
							.getExternalStorageDirectory().toString()
							+ "/"
							+ "issue.png";
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(issueSnatchAbsPath)));
					startActivityForResult(intent, RESULT_CODE_PIC_SNATCH);
				} else {
					Toast.makeText(this, R.string.issue_no_sdcard,
							Toast.LENGTH_LONG).show();
				}
				break;

			case MENU_KEY_ALBUM:
				// Any activity that returns image content can answer; the chooser title reuses the
				// album menu label, and the result arrives with RESULT_CODE_PIC_ALBUM.
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType("image/*");
				startActivityForResult(Intent.createChooser(getAlbum, this
						.getResources()
						.getString(R.string.issue_user_photo_album)),
						RESULT_CODE_PIC_ALBUM);
				break;

			case MENU_KEY_BROWSER:
				// With neither a camera path nor an album path set there is nothing to view, so
				// only the superclass handler runs.
				if (Function.IsEmptyString(issueSnatchAbsPath) && Function.IsEmptyString(issueBrowserAbsPath))
					return super.onMenuItemSelected(featureId, item);

				// Both paths go to the browser as extras, and either may be null; its result comes
				// back as RESULT_CODE_PIC_DELETE and decides whether the photo is dropped.
				Intent intent = new Intent(this, QyIssuePhotoBrowser.class); 
				Bundle bundle=new Bundle(); 
				bundle.putString("issueSnatchAbsPath", issueSnatchAbsPath); 
				bundle.putString("issueBrowserAbsPath", issueBrowserAbsPath); 
				intent.putExtras(bundle); 
				this.startActivityForResult(intent, RESULT_CODE_PIC_DELETE);				
				break;

			case MENU_KEY_DELETE:
				// Drops the photo at once and restores the empty-picture image, so the next menu
				// opening shows only the three basic entries.
				issueBitmap = null;
				issueBitmapPath = null;
				issueSnatchAbsPath = null;
				issueBrowserAbsPath = null;
				ifChoiceYourPhoto = false;
				if(issue_snatch != null)
					issue_snatch.setImageResource(R.drawable.pic_selector);
				break;
				
			case MENU_KEY_CANCEL:
//				selected nothing
				break;

			default:
				break;
			}
		}catch (IndexOutOfBoundsException iooe){
			iooe.printStackTrace();
		}

		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Result process callback
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {		
		switch (requestCode) {
			case RESULT_CODE_PIC_SNATCH:{
				Log.out_v("", "RESULT_CODE_PIC_SNATCH");
				// Requires mounted storage, a bound preview view and RESULT_OK. A cancelled
				// capture leaves all photo state untouched, including the issueSnatchAbsPath set
				// by the menu.
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)
						&& issue_snatch != null && resultCode == Activity.RESULT_OK) {
					Bitmap tempBitmap = null;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					// inSampleSize asks the decoder for a subsampled image, which keeps
					// camera-sized photos small in memory.
					opts.inSampleSize = 10;

					// At most two decodes happen: an OutOfMemoryError at 10 raises the factor to
					// 30, and one at 30 raises it to 50, which ends the loop with tempBitmap still
					// null. A null result without an error stops the loop at once.
					while (tempBitmap == null && null != issueSnatchAbsPath
							&& opts.inSampleSize < 50) {
						Log.out_v("issueSnatchAbsPath","issueSnatchAbsPath=" + issueSnatchAbsPath + 
								"\n opts.inSampleSize=" + opts.inSampleSize
								);
						try {
							tempBitmap = BitmapFactory.decodeFile(issueSnatchAbsPath, opts);
							// undecodable file: retrying would not help
							if (tempBitmap == null)
								break;

						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							if (null != tempBitmap) {
								tempBitmap.recycle();
								tempBitmap = null;
							}
							opts.inSampleSize += 20;
						}
					}
					// The path is recorded even when no bitmap could be decoded, so the chosen
					// file is remembered while issueBitmap keeps its earlier value.
					issueBitmapPath = issueSnatchAbsPath;
					
					if (tempBitmap != null) {
						if(null != issueBitmap){
							issueBitmap.recycle();
							issueBitmap = null;
						}
						// The preview is scaled to the view's current width and height, and the
						// previous preview is recycled first to free its memory.
						issueBitmap = Bitmap.createScaledBitmap(tempBitmap,
								issue_snatch.getWidth(), issue_snatch.getHeight(), false);
					}
					ifChoiceYourPhoto = true;
					// A camera photo replaces any album choice, so the album path is cleared; the
					// album branch clears the camera path in turn.
					issueBrowserAbsPath = null;
					issue_snatch.setImageResource(R.drawable.pic_default);
				}			
				
			}
				break;
				
			case RESULT_CODE_PIC_ALBUM:{

				// A result without an intent carries no image, so nothing changes.
				if(null == data)
					return;

				Uri uri = data.getData();
				if (null != uri) {
					// The returned content URI is queried to turn it into a file path that
					// BitmapFactory.decodeFile can read.
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					
					// Only the first row is read. The cursor is closed right after the path is
					// read, and in the else branch when the query returns no rows.
					if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        // The file path is taken from the query result's DATA column.
                        issueBrowserAbsPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						cursor.close();
						
						if (issue_snatch != null && Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
							issueBitmapPath = issueBrowserAbsPath;
							
							// Same decode loop as the camera branch: factor 10, then 30 after an
							// OutOfMemoryError, stopping at 50 or on a null result.
							try {
								Bitmap tempBitmap = null;
								
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inJustDecodeBounds = false;
								opts.inSampleSize = 10;
								while (tempBitmap == null && null != issueBrowserAbsPath && opts.inSampleSize < 50) {
									try{
										tempBitmap = BitmapFactory.decodeFile(issueBrowserAbsPath, opts);	
										// undecodable file: retrying would not help
										if (tempBitmap == null)
											break;
										
									}catch(OutOfMemoryError e){
										e.printStackTrace();
										if(null != tempBitmap){
											tempBitmap.recycle();
											tempBitmap = null;
											}
										opts.inSampleSize += 20;
									}
								}
								if(issueBitmap != null){
									issueBitmap.recycle();
									issueBitmap = null;
								}
								issueBitmap = Bitmap.createScaledBitmap(tempBitmap,
										issue_snatch.getWidth(), 
										issue_snatch.getHeight(), 
										false);
								if(tempBitmap != null)
									tempBitmap.recycle();
							}catch (Exception e) {
								e.printStackTrace();
								issueBitmap = null;
							}
							
							issue_snatch.setImageResource(R.drawable.pic_default);
							ifChoiceYourPhoto = true;
							issueSnatchAbsPath = null;
						}					
					} else if (null != cursor) {
						cursor.close();
					}
				}
			}
				break;
				
			case RESULT_CODE_PIC_DELETE:
				// Any result code other than RESULT_CODE_PIC_NO_DELETE discards the photo and its
				// paths, recycles the preview bitmap and shows the empty-picture image again.
				if(resultCode != RESULT_CODE_PIC_NO_DELETE){
					if(issueBitmap != null){
						issueBitmap.recycle();
						issueBitmap = null;
					}
					issueBitmapPath = null;
					issueSnatchAbsPath = null;
					issueBrowserAbsPath = null;
					ifChoiceYourPhoto = false;
					if(issue_snatch != null)
						issue_snatch.setImageResource(R.drawable.pic_selector);
					break;
				}
				break;
				
			case RESULT_CODE_GRATE_SEEN:		
				// The rating travels as the intent's action string, so a result without an intent
				// is ignored.
				if(data == null)
					return;
				
				if(issue_s_result_grade != null){
					issue_s_result_grade.setClickable(false);
					issue_s_result_grade.setEnabled(false);
					// The bar is locked before parsing. A non-numeric action throws
					// NumberFormatException, which is caught at the end of the method and leaves
					// the bar disabled with its old rating.
					issue_s_result_grade.setRating(Float
							.parseFloat(data.getAction()));
					issue_s_result_grade.setVisibility(View.VISIBLE);
					
					if(issue_s_result_grade_heart != null)
						issue_s_result_grade_heart.setVisibility(View.GONE);
					
					if(issue_i_like != null){
						// The label gets the whole-star count: a rating of 3.5 is cast to 3 before
						// GUtils.getRatingText picks the text, with Keys.CID_TV passed as a
						// string.
						String rate_text = GUtils.getRatingText(QyIssueAbstractActivity.this,
								(int) issue_s_result_grade.getRating(),
								Integer.toString(Keys.CID_TV));
						issue_i_like.setText(rate_text);
					}
					
					setResultGradeFrameIfVisible(View.VISIBLE);
					// Requests the hook on issue_s_result_seen alone; issue_s_result_w2c and
					// issue_s_result_likeu lose any compound drawables, as setCompoundDrawables
					// describes.
					setIssueSearchResultHookIfVisible(true,false,false);
				}		
				break;
				
			case RESULT_CODE_GRATE_LIKE:
				
				if(data == null)
					return;
				
				if(issue_s_result_grade_heart != null){
					issue_s_result_grade_heart.setClickable(false);
					issue_s_result_grade_heart.setEnabled(false);
					issue_s_result_grade_heart.setRating(Float
							.parseFloat(data.getAction()));	
					issue_s_result_grade_heart.setVisibility(View.VISIBLE);
				
					if(issue_s_result_grade != null)
						issue_s_result_grade.setVisibility(View.GONE);
					
					if(issue_i_like != null){
						// Same label rule as the seen branch, but it uses the heart rating and
						// Keys.CID_STAR.
						String rate_text = GUtils.getRatingText(QyIssueAbstractActivity.this,
								(int) issue_s_result_grade_heart.getRating(),
								Integer.toString(Keys.CID_STAR));
						issue_i_like.setText(rate_text);	
					}
					issue_s_result_likeu.setCompoundDrawablesWithIntrinsicBounds(
							hookDrawable, null, null, null);
					issue_s_result_likeu.setCompoundDrawablePadding(-10);					
					issue_s_result_likeu.setPadding(10,0,0,0);
					
					setResultGradeFrameIfVisible(View.VISIBLE);
					setIssueSearchResultHookIfVisible(false,false,true);
				}				
				break;
		}
		}catch (NumberFormatException nfe){
			nfe.printStackTrace();
		}catch(IndexOutOfBoundsException iooe){
			iooe.printStackTrace();
		}
	}
	
//	记录原来的一些操作
	public class ViewRecordWatcher{
		/**
		 * oAid, oRecord and oScore hold the view record as first loaded, for later comparison with
		 * the user's current choice in hasModified(String, int, int).
		 */
		private String oAid;
		private int oRecord;
		private int oScore;
		private boolean hasModified;
		
		public ViewRecordWatcher(){
			super();
			// Starts as modified, so the no-argument hasModified() reports true until a comparison
			// has run.
			hasModified = true;
		}
		
		public boolean hasModified(){
			return hasModified;
		}
		
		public void setAid(String aid){
			oAid = aid;
		}
		
		public void setRecord(int rec){
			oRecord = rec;
		}
		
		public void setScore(int score){
			oScore = score;
		}
		
		public void setRecord(String aid, int rec,int score){
			oAid = aid;
			oRecord = rec;
			oScore = score;
		}
		
		public void setRecord(IssueSearchObject iSearchObj){
			// Without a search object or its userViewRecord, the snapshot becomes an unknown
			// record, and every later comparison then reports a change.
			if(iSearchObj == null || iSearchObj.userViewRecord == null){
				oAid = null;
				oRecord = Keys.VIEWRECORD_UNKNOWN;
				oScore = 0;
				return;
			}
			
			this.oAid = iSearchObj.aid;
			this.oRecord = Keys.VIEWRECORD_UNKNOWN;
			this.oScore = 0;
			
			// An unparseable score leaves 0, and a parsed score is truncated, so "4.5" is stored
			// as 4.
			float score =0;
			try{
				score = Float.parseFloat(iSearchObj.userViewRecord.score);
			}catch(NumberFormatException nfe){
			}		
			
			oScore = (int) score;
			// Later flags win: isLike overrides isView, which overrides isWish. Only isWish zeroes
			// the score, so a record with isWish and isView both true ends as VIEWRECORD_SEEN with
			// score 0.
			if(iSearchObj.userViewRecord.isWish){
				oRecord = Keys.VIEWRECORD_WANT2SEE;
				oScore = 0;
			}
			
			if(iSearchObj.userViewRecord.isView)
				oRecord = Keys.VIEWRECORD_SEEN;
			
			if(iSearchObj.userViewRecord.isLike)
				oRecord = Keys.VIEWRECORD_LIKE;
		}
		
		public boolean hasModified(String currentAid, int currentRecord, int currentScore){
			// A change is reported for a missing aid, aids that differ when case is ignored, an
			// unknown record on either side, or a differing record or score. A snapshot of ("a1",
			// SEEN, 4) against ("A1", SEEN, 4) is unchanged; against ("A1", SEEN, 3) it is
			// changed.
			if(currentAid == null || oAid == null ||
					!oAid.equalsIgnoreCase(currentAid) ||
					oRecord == Keys.VIEWRECORD_UNKNOWN || currentRecord==Keys.VIEWRECORD_UNKNOWN ||
					oRecord != currentRecord ||
							oScore != currentScore){
				// The outcome is stored in the field so hasModified() can return it later without
				// arguments.
				hasModified = true;
				return true;
			}
			
			hasModified = false;
			return false;
		}
	}	
	
	/**
	 * Sets the visibility of the grade frame, if it exists
	 * 
	 * @param ifVisible
	 */
	protected void setResultGradeFrameIfVisible(int ifVisible) {
		if (issue_s_result_grade_frame != null)
			issue_s_result_grade_frame.setVisibility(ifVisible);
	}
	
	protected String bitmap2String(Bitmap bitmap) {
		// A null bitmap yields an empty string, not null.
		if (null == bitmap) {
			return"";
		} else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
            byte[] byteArray = baos.toByteArray(); 
            // Base64, so the PNG bytes can be restored from the text.
            return Base64.encodeToString(byteArray, Base64.DEFAULT);
		}
	}
	

	/* show or clear the hook mark on the seen, w2c and like views */
	protected void setIssueSearchResultHookIfVisible(boolean seen,
			boolean w2C, boolean likeYou) {
		setCompoundDrawables(issue_s_result_seen, seen);	
		setCompoundDrawables(issue_s_result_w2c, w2C);
		setCompoundDrawables(issue_s_result_likeu, likeYou);			
	}
	
	protected void setCompoundDrawables(final TextView tv, boolean ifVisiable){
		if(tv != null){
			Drawable[] draws = tv.getCompoundDrawables();
			// Acts as set-or-clear: the hook is added only when it is asked for and the left slot
			// is empty. In every other case, including a request when a left drawable is already
			// present, all four compound drawables are removed and the padding is reset.
			if(ifVisiable&& (draws == null || 
					draws[0] == null)){
			
				tv.setCompoundDrawablesWithIntrinsicBounds(hookDrawable, null,
						null, null);
				
				// Negative drawable padding, together with 10px of left padding, pulls the text
				// toward the hook icon.
				tv.setCompoundDrawablePadding(-10);					
				tv.setPadding(10,0,0,0);									
			}else{
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
		
				tv.setCompoundDrawablePadding(0);					
				tv.setPadding(0,0,0,0);		
			}
		}
	}
}
