/*
 * Shows a rating screen in one of two modes picked by the "result_Code" extra: a star bar for
 * RESULT_CODE_GRATE_SEEN, or a heart bar for RESULT_CODE_GRATE_LIKE, which also hides the star
 * bar. Moving a bar relabels the prompt from grate_tv or grate_star using its whole-star count. A
 * touch on grade_frame returns the rating of whichever bar is showing and closes the screen.
 */
package com.velreren.t.issue;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.t.R;
import com.velreren.t.utility.BaseActivity;

public class QyIssueGradeActivity extends BaseActivity implements IQyIssueCmd {
	protected RelativeLayout mark_frame;
	protected LinearLayout grade_frame;
	protected RatingBar issue_s_result_grade;
	protected TextView issue_to_grade;
	/**
	 * Mode read in onCreate; findViews switches on it, so it must be set before findViews runs.
	 */
	protected int result_Code;
	protected String[]grate_tv;
	protected String[]grate_star;
	protected RatingBar issue_s_result_grade_heart;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qy_issue_grade_rate);
		if (getIntent() != null){
			// An intent without the extra falls back to the star mode.
			result_Code = getIntent().getIntExtra("result_Code", RESULT_CODE_GRATE_SEEN);
		}
		grate_tv = getResources().getStringArray(R.array.grate_tv);
		grate_star = getResources().getStringArray(R.array.grate_star);
		// Called last because the switch reads result_Code and the listeners index grate_tv and
		// grate_star.
		findViews();
	}
	protected void findViews(){
		mark_frame = (RelativeLayout) findViewById(R.id.mark_frame);
		// swallow touches on the dimmed background
		mark_frame.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		grade_frame = (LinearLayout) findViewById(R.id.grade_frame);
		grade_frame.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean bGrade = true;
				// The star bar's visibility tells the modes apart: it stays visible in star mode
				// and is set GONE in heart mode.
				if (issue_s_result_grade.getVisibility() == View.VISIBLE){
					bGrade = true;
				}else{
					bGrade = false;
				}
				Intent intent = new Intent(QyIssueGradeActivity.this, QyIssueActivity.class);
				// The rating travels as the intent action string, so 3.5 stars arrives as "3.5"
				// and the receiver must parse it back.
				intent.setAction(bGrade?(String.valueOf(issue_s_result_grade.getRating())):(String.valueOf(issue_s_result_grade_heart.getRating())));
				// The result code tells the caller which bar the number came from.
				setResult(bGrade?RESULT_CODE_GRATE_SEEN:RESULT_CODE_GRATE_LIKE, intent);
				finish();
				return false;
			}
		});
		issue_to_grade = (TextView) findViewById(R.id.issue_to_grade);
		switch (result_Code) {
		case RESULT_CODE_GRATE_SEEN:
			issue_s_result_grade = (RatingBar) findViewById(R.id.issue_s_result_grade);
			if (issue_s_result_grade != null){
				issue_s_result_grade.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser) {
						if (issue_to_grade != null){
							if (rating > 0.0){
								// The integer part picks the label, so 3.5 stars shows
								// grate_tv[2] and half a star grate_tv[0]. The array needs at least as many entries as the bar
								// has stars.
								issue_to_grade.setText(grate_tv[Math.max((int)rating-1, 0)]);
							}else{
								// A rating of zero restores the default prompt text.
								issue_to_grade.setText(R.string.issue_to_grade);
							}
						}
					}
				});
			}
			break;
		case RESULT_CODE_GRATE_LIKE:
			{
				issue_s_result_grade_heart = (RatingBar) findViewById(R.id.issue_s_result_grade_heart);
				if(issue_s_result_grade_heart != null){
					// Showing the heart bar and hiding the star bar is what later makes the
					// grade_frame touch report the heart rating.
					issue_s_result_grade_heart.setVisibility(View.VISIBLE);
					issue_s_result_grade = (RatingBar) findViewById(R.id.issue_s_result_grade);
					if (issue_s_result_grade != null){
						issue_s_result_grade.setVisibility(View.GONE);
					}
					issue_s_result_grade_heart.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
						public void onRatingChanged(RatingBar ratingBar, float rating,
								boolean fromUser) {
							System.out.println("rating::"+rating);
							if (issue_to_grade != null){
								if (rating > 0.0){
									// Same indexing as the star labels: 2.0 hearts gives
									// grate_star[1], and half a heart gives grate_star[0].
									issue_to_grade.setText(grate_star[Math.max((int)rating-1, 0)]);
								}else{
									issue_to_grade.setText(R.string.issue_to_grade);
								}
							}
						}
					});
					
				}
			}
			break;
		// Any other code attaches no rating listener, so the label never changes.
		default:
			break;
		}
	}
}
