/*
 * Publishes an image post in two stages. composerImageFeed first posts the description, the file
 * count and the comma-joined cids on a pool thread. Then onPostExecute reads a token and one file
 * key per file from the reply and passes each file to a single shared Qiniu UploadManager. The
 * OnComposerListener receives startUpload before the uploads begin, one single-file callback for
 * each finished file, and finishUpload when the count reaches fileNum. If the first stage fails,
 * it receives onFail and then finishUpload instead. A null listener is allowed: the work still
 * runs, with no reports.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private and the instance lives in a holder class, so every upload goes
 * through one UploadManager.
 */
public class ComposerManager {
	
	private static final String tag = "ComposerManager";
	
	private UploadManager mUploadManager=new UploadManager();
	
	/**
	 * Each callback receives the desc and filePaths that were passed in. The count it receives
	 * covers completed files, whether they failed or succeeded.
	 */
	public interface OnComposerListener{
		public void onSingleFileSuccess(String content, ArrayList<String> filePathList,int successCount,int fileNum);
		public void onSingleFileFail(String content, ArrayList<String> filePathList,int successCount,int fileNum);
		public void onProgress(String content, ArrayList<String> filePathList,int successCount,int fileNum,double percent);
		public void startUpload(int fileNum);
		public void finishUpload();
		public void onFail(String content, ArrayList<String> filePathList,int successCount);
	}
	
	/**
	 * Always returns true as soon as the task is queued. The real outcome reaches the caller only
	 * through the listener. A null filePaths gives a fileNum of 0, which is rejected after the
	 * first request.
	 */
	public static boolean composerImageFeed(final Context context,
			final String desc, final ArrayList<String> cids,
			final ArrayList<String> filePaths,final OnComposerListener listener) {

		LogUtil.i(tag, "composerImageFeed");
		
		final int fileNum = filePaths == null ? 0 : filePaths.size();
		LogUtil.i(tag, "composerImageFeed fileNum = " + fileNum);
		new AsyncTask<Void, Void, String>() {

			// Shared by the completion handler, which raises it, and by the progress and failure
			// reports, which read it.
			private int completedCount = 0;

			/** Tells the listener that the upload failed and is over. */
			private void reportFailure() {
				if(listener!=null){
					listener.onFail(desc, filePaths, completedCount);
					listener.finishUpload();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				LogUtil.i(tag, "onPreExecute");
			}

			@Override
			protected String doInBackground(Void... voids) {
				
				LogUtil.i(tag, "doInBackground");
				
				// Example: cids a and b first give "a,b," and the trailing comma is then cut,
				// giving "a,b". An empty list leaves "".
				String cidComma="";
				for(String cid:cids){
					cidComma+=cid+",";
				}
				if(!TextUtils.isEmpty(cidComma)){
					cidComma = cidComma.substring(0,cidComma.length()-1);
				}
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("desc", desc);
				params.put("fnum", "" + fileNum);
				params.put("cids", cidComma);

				// This call blocks the pool thread until the server answers. An empty result is
				// handled in onPostExecute.
				String response = NetUtil.requestPostData(context,
						UrlUtil.getWpUploadURL(), params, true);
				
				LogUtil.i(tag, "doInBackground rs = "+response);

				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				// No answer, a non-zero code, an answer that can't be read and one that can't
				// start an upload for each file all end in onFail and finishUpload.
				if(TextUtils.isEmpty(result)){
					ToastUtil.showToast(context, R.string.upload_failed_try);
					reportFailure();
					return;
				}

				final ArrayList<String> fileKeyList = new ArrayList<String>();
				String token = null;

				try {
					JSONObject object = new JSONObject(result);
					int code = object.optInt("code");
					String msg = object.optString("msg");
					if (code != 0) {
						// A non-zero code shows the server's msg text before the failure report.
						ToastUtil.showToast(context, msg);
						reportFailure();
						return;
					}
					JSONObject resObj = object.optJSONObject("res");
					// If "res" or "file_keys" is missing, a NullPointerException is thrown here
					// and caught below, so it takes the same failure path.
					JSONArray fileKeyArray = resObj.optJSONArray("file_keys");
					for (int i = 0; i < fileKeyArray.length(); i++) {
						fileKeyList.add(fileKeyArray.optString(i));
					}
					token = resObj.optString("token");
					// Extra keys are allowed. Fewer keys than files fails the upload, so 3 files
					// with 2 keys ends in onFail.
					if (TextUtils.isEmpty(token) || fileNum == 0 || fileKeyList.size() < fileNum) {
						throw new JSONException("no key or token for each file");
					}

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(context, R.string.upload_failed_try);
					reportFailure();
					return;
				}
				
				LogUtil.i(tag, "s = " + result);

				UpCompletionHandler completeHandler = new UpCompletionHandler() {

					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						String msg = "upload complete key = " 
								+ key
								+ "\r\ninfo = "
								+ (info == null ? "null" : info.toString())
								+ "\r\nresponse = "
								+ (response == null ? "null" : response.toString());
						LogUtil.i(tag, msg);

						// The count goes up before the listener is told, so the first finished
						// file out of 3 is reported as 1 of 3.
						completedCount++;
						
						if(info.isOK()){
							
							if(listener!=null){
								listener.onSingleFileSuccess(desc, filePaths, completedCount, fileNum);
							}
						}else{
							if(listener!=null){
								listener.onSingleFileFail(desc, filePaths, completedCount,fileNum);
							}
						}
						
						// finishUpload fires when completions equal fileNum: every file has a key
						// and a token, so each one is uploaded.
						if(completedCount==fileNum){
							if(listener!=null){
								listener.finishUpload();
							}
						}
					}
				};

				UpProgressHandler progressHandler = new UpProgressHandler() {

					@Override
					public void progress(String key, double percent) {
						LogUtil.i(tag, "upload progress key = " + key
								+ " percent = " + percent);
						if(listener!=null){
							// percent is the progress of the single file with this key.
							// completedCount only tells how many files have already finished.
							listener.onProgress(desc, filePaths, completedCount, fileNum, percent);
						}
					}
				};
				
				if(listener!=null){
					// startUpload is sent before composerFile, so the listener is prepared before
					// any progress or completion callback arrives.
					listener.startUpload(fileNum);
				}
				composerFile(token, fileKeyList, filePaths, completeHandler,
						progressHandler);

				
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		return true;
	}
	
	/**
	 * The holder class creates the instance on first use, and the JVM makes that class
	 * initialisation thread-safe.
	 */
	private static ComposerManager getInstance(){
		return ComposerManagerHolder.sInstance;
	}
	
	private static class ComposerManagerHolder {
		public static final ComposerManager sInstance = new ComposerManager();
	}
	
	// Uploads each file path under the file key at the same index
	public static void composerFile(String token,ArrayList<String> fileKeys,ArrayList<String> filePaths,
			UpCompletionHandler completeHandler,UpProgressHandler progressHandler) {
		// An empty token or empty list returns with no callbacks at all, so no finishUpload
		// reaches the listener from here.
		LogUtil.w(tag, "token = "+token);
		if(TextUtils.isEmpty(token)){
			return;
		}
		
		LogUtil.w(tag, "filePaths length = "+(fileKeys==null ? "null" : fileKeys.size()));
		if(fileKeys == null || fileKeys.isEmpty()){
			return;
		}
		
		LogUtil.w(tag, "filePaths length = "+(filePaths==null ? "null" : filePaths.size()));
		if(filePaths == null || filePaths.size() == 0){
			return;
		}

		// Mismatched sizes are only logged. The loop pairs keys and paths by index up to the
		// shorter list, so 3 keys with 2 paths uploads 2 files.
		if(fileKeys.size()!=filePaths.size()){
			LogUtil.w(tag, "file keys size != file paths size");
		}

		for (int i = 0; i < fileKeys.size()&&i<filePaths.size(); i++) {
			uploadFileTo7niu(token,fileKeys.get(i), filePaths.get(i),completeHandler,progressHandler);
		}
	}
	
	private static void uploadFileTo7niu(String token,final String fileKey,
			final String filePath,
			final UpCompletionHandler completeHandler,final UpProgressHandler progressHandler) {
		LogUtil.i(tag, "start upload file key = "+fileKey+" filePath = "+filePath);
		
		// Only the progress handler is set here. The other options are left null or false.
		UploadOptions options = new UploadOptions(null, null, false, progressHandler, null);
		// Hands the file to the shared manager. Completion for this key is later reported through
		// completeHandler.
		getInstance().getUploadManager().put(filePath, fileKey, token, completeHandler, options);
		
	}
	
	private ComposerManager(){
		
	}

	private UploadManager getUploadManager() {
		return mUploadManager;
	}
	
}
