/*
 * Builds the options-menu dialogs and the per-picture dialog for MainActivity. Both entry points
 * first check that the context is a MainActivity. ProduceMenu maps a menu item id to the promotion
 * list, the feedback checklist or the exit choices. ProduceItemMenu reads the activity's public
 * fileUtil and imageAdapter to save the picture the adapter reports as current, or set it as the
 * wallpaper. Store links are market URIs built from the app's package string, with a toast when
 * nothing can open them.
 */
package com.lannovio.wallpapers13;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

public class MenuFactory {
	public static boolean ProduceMenu(int itemID,final Context context){
		if(!(context instanceof MainActivity)){
			return false;
		}		
		// An id that matches no case falls through the switch and is still reported as handled by
		// the final return true.
		switch(itemID){
        case R.id.moregirl:
        	{
        	// The dark theme applies while the promotion dialog is built and shown, and the light
        	// theme is set again right after.
        	context.setTheme(android.R.style.Theme_Black);
        	AlertDialog.Builder promote = new AlertDialog.Builder(context);
	        promote.setTitle(R.string.promoteTitle);
	        promote.setIcon(R.drawable.icon);
	        PromoteListView myListView = new PromoteListView(context);
	        promote.setView(myListView);
	        promote.setNegativeButton("Close", new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int whichButton){
	                dialog.cancel();
	            }
	        });
	        promote.show();
        	context.setTheme(android.R.style.Theme_Light);
        	}break;
        case R.id.about:
        	{
			AlertDialog.Builder aboutme = new AlertDialog.Builder(context);
	        aboutme.setTitle(R.string.aboutTitle);
	        aboutme.setIcon(R.drawable.icon);
	        String[] feedback = context.getResources().getStringArray(R.array.feedback);
	        final String[] def_feedback = context.getResources().getStringArray(R.array.def_feedback);
	        final int feedbackArrayNumber = feedback.length;
			// Shared between the checkbox listener, which records each tick, and the Submit
			// handler, which reads them. It starts all false, so nothing is preselected.
			final boolean[] feedbackStore = new boolean[feedbackArrayNumber];
	        aboutme.setNeutralButton("Submit", new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int whichButton){
	            	for(int i=0; i<feedbackStore.length; i++){
	            		if(feedbackStore[i] == true){
	            			// Logs the def_feedback entry at the same index as the checked row.
	            			// def_feedback must be at least as long as feedback.
	            			MobclickAgent.onEvent(context, "like", def_feedback[i]);
	            		}
	            	}
	            	Toast.makeText(context, context.getResources().getString(R.string.thankfeedback), Toast.LENGTH_LONG).show();
	            }
	        });
	        aboutme.setNegativeButton("Close", new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int whichButton){
	                dialog.cancel();
	            }
	        });
	        
	        aboutme.setMultiChoiceItems(feedback, feedbackStore, 
	        		new DialogInterface.OnMultiChoiceClickListener(){
	        				@Override
	        				public void onClick(DialogInterface dialog, int which,
	        						boolean isChecked) {
	        					feedbackStore[which] = isChecked;
	        				}
	        		});
	        
	        aboutme.show();
	        break;
        	}
        case R.id.exit:
        	{
			// The order of this array fixes the indexes tested below: 0 rates the app, 1 cancels
			// and 2 exits.
			CharSequence[] items = {context.getString(R.string.exitRank),
					context.getString(R.string.exitCancel),
					context.getString(R.string.exitExit)};
			AlertDialog.Builder exitBuilder = new AlertDialog.Builder(context);
			exitBuilder.setTitle(R.string.exitTitle);
			exitBuilder.setIcon(R.drawable.icon);
			// -1 leaves no item preselected, so the first tap is the choice.
			exitBuilder.setSingleChoiceItems(items, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if(item == 0){					
								String link = context.getResources()
										.getString(R.string.mypackage);
								MobclickAgent.onEvent(context, "rate", link);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + link));
								try {
									context.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(context, context.getString(R.string.noMarket), Toast.LENGTH_LONG).show();
								}
							}
							if(item == 1){
								dialog.cancel();
							}
							if(item == 2){
								// Ends the whole process at once, not just this activity.
								System.exit(0);
							}
						}
					});
			exitBuilder.show();	
        	}
        	break;
        }
		
	    return true;
	}
	public static void ProduceItemMenu(final Context context){
		if(!(context instanceof MainActivity)){
			return;
		}
		// Reads the public fields of the activity. Both are set before gallery taps can call this
		// method.
		final FileUtil fileUtil = ((MainActivity)context).fileUtil;
		final ImageAdapter imageAdapter = ((MainActivity)context).imageAdapter;
        // Index 0 saves, 1 sets the wallpaper and 2 cancels, matching the branches below.
        CharSequence[] items = {context.getString(R.string.girlDownload), context.getString(R.string.setWall),context.getString(R.string.exitCancel) };
        AlertDialog.Builder myBuilder = new AlertDialog.Builder(context);
        myBuilder.setIcon(R.drawable.icon);
        myBuilder.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {                   	
                    	if(item == 0){                    		
                    		// Saves on the UI thread, unlike the save-all button. The toast tells
                    		// whether the picture was written.
                    		boolean saved = fileUtil.saveImageToSD(imageAdapter.getCurrentID());
                    		Toast.makeText(context, context.getString(saved ? R.string.message2 : R.string.saveFailed), Toast.LENGTH_LONG).show();
                    		dialog.cancel();
                    	}
                    	else if(item == 1){
                    		((MainActivity)context).setWallPaper(imageAdapter.getCurrentID());
                    		dialog.cancel();
                    	} 
                    	else if(item == 2) {
                    		dialog.cancel();
                    	}
                    }
                }
        );
        myBuilder.show();
	}
	
	
}
