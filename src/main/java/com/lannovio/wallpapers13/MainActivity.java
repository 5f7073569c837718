/*
 * Shows the bundled pictures pic_0..pic_N in a gallery, starting at a random picture, with save
 * and wallpaper buttons that appear only after the user has opened an ad and come back. onCreate
 * builds the position-to-picture tables before the adapter, routes gallery taps to MenuFactory's
 * item menu and starts a polling thread that onDestroy interrupts. The ad listener and showToast
 * share the adClicked and adScreenPresented flags, which stop the reminder toasts and unlock the
 * buttons. Saving every picture runs on a worker thread and reports back through the handler,
 * while setting the wallpaper runs inline.
 */
package com.lannovio.wallpapers13;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class MainActivity extends Activity{
	private Gallery gallery = null;	
	public int girlID = 0;
	private Button saveButton = null;
	private Button wallButton = null;
	/**
	 * Counts how many times showToast has hit a marker second. Once it reaches 2, the reminder
	 * toast stops.
	 */
	private int showtime = 0;
	private AdView adView = null;
	/**
	 * Set by onLeaveApplication and by onPresentScreen. Both must be true before onDismissScreen
	 * reveals the buttons.
	 */
	private Boolean adClicked = false;
	private Boolean adScreenPresented = false;
    /**
     * Built during field initialization with this activity as its context. It is read by
     * MenuFactory through the public field.
     */
    public FileUtil fileUtil = new FileUtil(this);
    public ImageAdapter imageAdapter = null;
    private int[] mImageIds = null;
    private HashMap<Integer,Integer> mIdToPic = null;
    private Thread repeatTT = null;
    
    private void initAD(){
    	adView = findViewById(R.id.adView);
    	adClicked = false;
    	adScreenPresented = false;
    	adView.setAdListener(new AdListener(){

			@Override
			public void onDismissScreen(Ad ad) {
				// The buttons are hidden in onCreate, so the user only reaches them after an ad
				// screen was both presented and left the app, then was dismissed.
				if(adClicked && adScreenPresented){
					adView.setVisibility(View.GONE);
					saveButton.setVisibility(View.VISIBLE);
					wallButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailedToReceiveAd(Ad ad,AdRequest.ErrorCode error) {
				
			}

			@Override
			public void onLeaveApplication(Ad ad) {
				adClicked = true;
			}

			@Override
			public void onPresentScreen(Ad ad) {
				adScreenPresented = true;
			}

			@Override
			public void onReceiveAd(Ad ad) {
				
			}

    	});
        AdRequest request = new AdRequest();
		adView.loadAd(request);
    }
    
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Ends the polling loop in repeatTT, which checks the interrupt flag on every pass.
		repeatTT.interrupt();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.main);       
        initAD();
        // Must run before the ImageAdapter is built, because the adapter receives mImageIds and
        // mIdToPic.
        setImagesToIdArray();
        gallery = findViewById(R.id.gallery);     
    	imageAdapter = new ImageAdapter(this,mImageIds,mIdToPic);
    	gallery.setAdapter(imageAdapter);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				MenuFactory.ProduceItemMenu(MainActivity.this);
			}
		});
    	showtime = 0;
    	saveButton = findViewById(R.id.saveButton);
    	wallButton = findViewById(R.id.wallButton);
    	// Hidden until onDismissScreen shows them after an ad has been opened.
    	saveButton.setVisibility(View.GONE);
    	wallButton.setVisibility(View.GONE);
    	try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {			
			e.printStackTrace();
		}
    	Toast.makeText(this, this.getString(R.string.message), Toast.LENGTH_LONG).show();
    	showToast();
    	saveButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), MainActivity.this.getString(R.string.message4),Toast.LENGTH_LONG).show();
				// Saving every picture is kept off the UI thread. The result comes back through
				// the handler because only the main thread may show the toast.
				new Thread(new Runnable() {					
					@Override
					public void run() {
						saveAllImage();					
					}
				}).start();
			}
		});
    	
    	wallButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setWallPaper(imageAdapter.getCurrentID());
			}
		});
    	// Polls once a second. showToast acts only on seconds 0, 15, 30 and 45. An interrupt
    	// restores the flag so the loop ends; onDestroy sends it. Any other exception is ignored
    	// and polling continues.
    	repeatTT = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(!Thread.currentThread().isInterrupted()){
			   	    try {
			   	    	showToast();
			            Thread.sleep(1000);					 				 
			        } 
				    catch(InterruptedException e) {
				         Thread.currentThread().interrupt();
				    }  
				    catch(Exception e){
				    }
				}
			}
		});
    	repeatTT.start();
    }
            
    private void showToast(){
    	// The check runs on the UI thread, so showtime and the ad flags are read and changed there
    	// even when the polling thread triggers it.
    	this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Date d = new Date();
				int seconds = d.getSeconds();
				if(seconds == 0 || seconds == 15 || seconds == 30 || seconds == 45){
					// The reminder shows at most on the first two marker hits, and only while no
					// ad has been opened. showtime keeps counting after that.
					if(showtime < 2 && adClicked == false && adScreenPresented == false){
						Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.message),Toast.LENGTH_LONG).show();
					}
					showtime++;
				}
			}
    	});
    }
    
    private void setImagesToIdArray(){
    	int max_girl_num = Integer.parseInt(this.getString(R.string.max_girl_num));
    	if(mImageIds == null){
    		// The array has max_girl_num+1 slots, one for each picture pic_0 through
    		// pic_max_girl_num.
    		mImageIds = new int[max_girl_num+1];
    	}
    	if(mIdToPic == null){
    		mIdToPic = new HashMap<Integer,Integer>();
    	}
    	
    	// Rotates the start. For example, with max_girl_num 3 and start 2, positions 0..3 get
    	// pictures 2, 3, 0, 1, and mIdToPic maps {0→2, 1→3, 2→0, 3→1}.
    	int start = Math.abs(new Random().nextInt())%(max_girl_num+1);    
    	for(int i=0,j=start ; i<max_girl_num+1;i++){
    		// Wraps j back to 0 after the last picture, so every picture appears exactly once.
    		if(j == max_girl_num+1){
    			j=0;
    		}
    		String pic = "pic_"+j;
    		int picID = getResources().getIdentifier(pic, "drawable", getString(R.string.mypackage));
			
    		mImageIds[i] = picID;
    		mIdToPic.put(i, j);
			j++;
    	}
    }
        
    /**
     * Runs on a worker thread and saves pic_0..pic_max in order. It then posts message 0, or 1 when
     * a picture could not be saved, so the handler shows the outcome on the main thread.
     */
    private void saveAllImage(){
    	int max_id_number = Integer.parseInt(this.getString(R.string.max_girl_num));
    	boolean saved = true;
    	for(int i=0; i<max_id_number+1; i++){
    		// The &= keeps going after a failure, so every picture is still attempted. One false
    		// makes the whole result 1.
    		saved &= fileUtil.saveImageToSD(i);
    	}
		Message msg = new Message();
	    msg.what = saved ? 0 : 1;
	    handler.sendMessage(msg);    	   	
    }
    
    /**
     * Created during field initialization on the main thread, so handleMessage runs there and can
     * show toasts for saveAllImage.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0){
            	Toast.makeText(MainActivity.this,getString(R.string.message2), Toast.LENGTH_LONG).show();
            }
            else if (msg.what == 1){
            	Toast.makeText(MainActivity.this,getString(R.string.saveFailed), Toast.LENGTH_LONG).show();
            }
        }
    };   
       
    /**
     * ID is the pic_ number. The confirmation toast is shown only when setWallpaper succeeded.
     */
    public void setWallPaper(int ID){    	
   		String pic = "pic_"+ID;
		int picID = getResources().getIdentifier(pic, "drawable", getString(R.string.mypackage));
		// Try-with-resources closes the raw resource stream whether setWallpaper succeeds or
		// throws.
		try (InputStream is = getResources().openRawResource(picID)) {
			this.setWallpaper(is);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), this.getString(R.string.wallFailed), Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(getApplicationContext(), this.getString(R.string.message3), Toast.LENGTH_LONG).show();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// The whole decision is left to MenuFactory, which returns false when this is not a
    	// MainActivity.
    	return MenuFactory.ProduceMenu(item.getItemId(),this);
	}

}
