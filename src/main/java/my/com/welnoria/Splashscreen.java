/*
 * Shows a full-screen splash image for about five seconds, then opens MainActivity and closes
 * itself. When a network is available, SplashScreenTask fetches a JSON description from the splash
 * service and checks each listed image URL with its own request. It stores the accepted URLs in
 * mobile, tablet_horizontal and tablet_vertical, and onPostExecute loads one of them through
 * Picasso. Where no URL is usable, runOnWithoutServerSplash shows a bundled drawable picked by
 * screen size. onConfigurationChanged reads the same three fields to swap the image on rotation.
 * The countdown runs apart from the task, so the switch to MainActivity happens on time whether or
 * not the fetch has finished.
 */
package my.com.welnoria;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Splashscreen extends Activity {

	/**
	 * Single target for every Picasso load, so a later load replaces whatever image an earlier one
	 * put there.
	 */
	ImageView imgViewSplash;

	/**
	 * Kept as a field so onBackPressed can cancel it.
	 */
	CountDownProcess cdProcess;
	
	/**
	 * After a successful parse each field holds either an accepted URL or the empty string. If the
	 * task never ran or failed before reaching a field, that field stays null, which is why
	 * onConfigurationChanged tests for null as well as empty.
	 */
	String mobile, tablet_horizontal, tablet_vertical;
	/**
	 * Keys read inside the "splash" JSON object; each feeds one of the three URL fields above.
	 */
	final String TAG_MOBILE_SPLASH = "mobile";
	final String TAG_TABLET_SPLASH = "tablet";
	final String TAG_TABLET_VERTICAL = "tabletv";
	
	/**
	 * Status code of the most recent image check; each of the three checks overwrites it in turn.
	 */
	int urlValidity;
	
	/**
	 * Sent as the company_id query parameter of the splash service request.
	 */
	String companyID = "19433";

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 * 
	 * ACTIVITY LIFE CYCLE
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		
		imgViewSplash = (ImageView) findViewById(R.id.splash_screen);
		
		// Offline, the bundled image appears at once and no request is made; the timer below
		// starts in both branches.
		if(CheckNetworkStatus.isNetworkAvailable(Splashscreen.this)) {
			new SplashScreenTask().execute("http://apps.splash-service.example/menu/apps_splash.php?company_id="+companyID+"&newpages=yong");
		} else {
			runOnWithoutServerSplash();
		}
		
		// Countdown
		cdProcess = new CountDownProcess(5000, 1000);
		// With 5000 ms in total and 1000 ms ticks, onFinish fires about five seconds after
		// onCreate.
		cdProcess.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen (Most of The devices)
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			// Normal-size screens use the mobile image in portrait and the horizontal tablet image
			// in landscape, with drawables standing in when a field is null or empty. Small and
			// xlarge size classes match neither outer branch, so their image is left as it was.
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

				if(mobile != null && !mobile.equals("")) {
					// Disabling network and memory caching makes Picasso fetch the URL afresh on
					// every rotation.
					Picasso.with(Splashscreen.this).load(mobile).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
				} else {
					Picasso.with(Splashscreen.this).load(R.drawable.msplash728039).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
				}
			} else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

				if(tablet_horizontal != null && !tablet_horizontal.equals("")) {
					Picasso.with(Splashscreen.this).load(tablet_horizontal).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
				} else {
					Picasso.with(Splashscreen.this).load(R.drawable.tsplash728039).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
				}
			}
		} // Tabs checking
		else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
	        // Large screens use the vertical tablet image in portrait and the horizontal one in
	        // landscape.
	        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

				if(tablet_vertical != null && !tablet_vertical.equals("")) {
					Picasso.with(Splashscreen.this).load(tablet_vertical).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
				} else {
					Picasso.with(Splashscreen.this).load(R.drawable.tvsplash728039).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
				}
	        } else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				
	        	if(tablet_horizontal != null && !tablet_horizontal.equals("")) {
	        		Picasso.with(Splashscreen.this).load(tablet_horizontal).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
	        	} else {
	        		Picasso.with(Splashscreen.this).load(R.drawable.tsplash728039).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
	        	}
			}
	    }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancelling stops onFinish from starting MainActivity after the user has backed out of
		// the splash.
		if(cdProcess != null) {
			cdProcess.cancel();
		}
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 * 
	 * MY OWN METHOD
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	
	private void runOnWithoutServerSplash() {
		// Screen size comes from screenLayout masked with SCREENLAYOUT_SIZE_MASK. An undefined
		// size class matches neither branch and loads nothing, leaving the layout's own image.
		// These loads set no cache policy, so Picasso's default caching applies.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ||
		   (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			Picasso.with(Splashscreen.this).load(R.drawable.msplash728039).fit().into(imgViewSplash);
		} else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK
				) == Configuration.SCREENLAYOUT_SIZE_XLARGE || (getResources().getConfiguration().screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			Picasso.with(Splashscreen.this).load(R.drawable.tvsplash728039).fit().into(imgViewSplash);
		}
	}
	
	/**
	 * Reached only from the timer's onFinish. finish() takes the splash off the back stack, so
	 * Back from MainActivity does not return here.
	 */
	private void intentForMain() {
		Intent openMainActivity = new Intent(Splashscreen.this, MainActivity.class);
		startActivity(openMainActivity);
		finish();
	}

	/**
	 * Takes one URL string and returns true only when the main response is 200 and the JSON
	 * parses. The image fields are set as side effects in the background and then read on the main
	 * thread in onPostExecute.
	 */
	private class SplashScreenTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Reused for each of the three image checks.
		 */
		HttpURLConnection urlConnectionSplash;
		URL urlSplash;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HttpURLConnection urlConnection = null;
			BufferedReader reader = null;
			try {
				URL url = new URL(params[0]);
				urlConnection = (HttpURLConnection) url.openConnection();
				// Both timeouts are 30000 ms; a timeout surfaces as SocketTimeoutException and the
				// task returns false.
				urlConnection.setConnectTimeout(30000);
				urlConnection.setReadTimeout(30000);
				urlConnection.connect();
				// For HTTP error statuses getInputStream throws an IOException, which the catch
				// turns into false. The status check below rejects any other non-200 code.
				InputStream inputStream = urlConnection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder buffer = new StringBuilder();
				String line = null;
				// readLine strips line breaks, so the body is joined into one string, which
				// JSONObject still parses.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}

				if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String returneJSONData = buffer.toString();
					
					// JSONObject
					JSONObject jsonObject = new JSONObject(returneJSONData);
					// Throws JSONException when "splash" is absent or not an object, so the
					// bundled images are used.
					JSONObject splashObject = jsonObject.getJSONObject("splash");
					
					// Each splash URL is kept only if it answers 200 and is not the default logo address
					if(splashObject.has(TAG_MOBILE_SPLASH)) {
						// getResponseCode sends the request for the image itself. For example, an
						// image answering 404 sets urlValidity to 404, so mobile becomes "". A
						// malformed or unreachable image URL throws instead, ending the whole task
						// with false even if other entries were valid.
						urlSplash = new URL(splashObject.getString(TAG_MOBILE_SPLASH));
						urlConnectionSplash = (HttpURLConnection) urlSplash.openConnection();
						urlValidity = urlConnectionSplash.getResponseCode();
						urlConnectionSplash.disconnect();
						if(!(splashObject.getString(TAG_MOBILE_SPLASH).isEmpty()) &&
							urlValidity == HttpURLConnection.HTTP_OK && 
							!(splashObject.getString(TAG_MOBILE_SPLASH).equals("http://logo-host.example/m/logo/"))) {
							mobile = splashObject.getString(TAG_MOBILE_SPLASH);
						} else {
							mobile = "";
						}
					} else {
						mobile = "";
					}


					// The "tablet" entry fills tablet_horizontal, which only
					// onConfigurationChanged loads.
					if(splashObject.has(TAG_TABLET_SPLASH)) {
						urlSplash = new URL(splashObject.getString(TAG_TABLET_SPLASH));
						urlConnectionSplash = (HttpURLConnection) urlSplash.openConnection();
						urlValidity = urlConnectionSplash.getResponseCode();
						urlConnectionSplash.disconnect();
						if(!(splashObject.getString(TAG_TABLET_SPLASH).isEmpty()) &&
							urlValidity == HttpURLConnection.HTTP_OK &&
							!(splashObject.getString(TAG_TABLET_SPLASH).equals("http://logo-host.example/m/logo/"))) {
							tablet_horizontal = splashObject.getString(TAG_TABLET_SPLASH);
						} else {
							tablet_horizontal = "";
						}
					} else {
						tablet_horizontal = "";
					}


					// The "tabletv" entry fills tablet_vertical, the image onPostExecute uses on
					// large and xlarge screens.
					if(splashObject.has(TAG_TABLET_VERTICAL)) {
						urlSplash = new URL(splashObject.getString(TAG_TABLET_VERTICAL));
						urlConnectionSplash = (HttpURLConnection) urlSplash.openConnection();
						urlValidity = urlConnectionSplash.getResponseCode();
						urlConnectionSplash.disconnect();
						if(!(splashObject.getString(TAG_TABLET_VERTICAL).isEmpty()) &&
							urlValidity == HttpURLConnection.HTTP_OK &&
							!(splashObject.getString(TAG_TABLET_VERTICAL).equals("http://logo-host.example/m/logo/"))) {
							tablet_vertical = splashObject.getString(TAG_TABLET_VERTICAL);
						} else {
							tablet_vertical = "";
						}
					} else {
						tablet_vertical = "";
					}
					// On this path all three fields hold a URL or "", never null.
					return true;
				} else {
					return false;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return false;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				// Any other failure also yields false, which sends onPostExecute to
				// runOnWithoutServerSplash.
				e.printStackTrace();
				return false;
			} finally {
				// The per-image connections are disconnected right after their status is read.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Small and normal screens show the mobile image and large and xlarge screens show the
			// vertical tablet image, matching the size split in runOnWithoutServerSplash, which
			// shows the bundled image where the service gave none.
			if(result == true) {
				if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ||
				   (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

					// mobile cannot be null here, because a true result means doInBackground
					// assigned all three fields.
					if(mobile.equals("")) {
						runOnWithoutServerSplash();
					} else {
						Picasso.with(Splashscreen.this).load(mobile).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
					}
				} else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK
						) == Configuration.SCREENLAYOUT_SIZE_XLARGE || (getResources().getConfiguration().screenLayout
								& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
					if(tablet_vertical.equals("")) {
						runOnWithoutServerSplash();
					} else {
						Picasso.with(Splashscreen.this).load(tablet_vertical).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE).fit().into(imgViewSplash);
					}
				}
			} else {
				runOnWithoutServerSplash();
			}
		}
	}
	
	/**
	 * onTick does nothing; only the end of the countdown matters.
	 */
	private class CountDownProcess extends CountDownTimer {

		CountDownProcess(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// Runs on the main thread once the countdown ends, whether or not SplashScreenTask has
			// delivered its result.
			intentForMain();
		}
	}
}
