/*
 * Dispatches messages by their what code to show an alert, an edit-box dialog or a version-update
 * prompt, to launch the package installer, or to refresh download-size text. The update flow
 * starts in versionUpdate. Its button creates the shared progress dialog Global.pd, then calls
 * downFile. downFile copies the APK to the external-storage root on a background thread. While
 * copying it posts percentages to progressHandler and size messages to Global.superwar's handler,
 * and it calls showReplaceApp when done. replaceApp clears the app's writable data and opens the
 * installer for that same file name, so downFile and replaceApp must agree on the apkName.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.alsalin.common.Global;
import com.alsalin.superwar.MemoryInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Cocos2dxHandler extends Handler{
    // ===========================================================
    // Constants
    // ===========================================================
        
    
    public static final int HANDLER_SHOW_DIALOG = 1;
    /**
     * Message codes read by handleMessage, so each value must stay distinct from the others.
     */
    public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
    public static final int HANDLER_REPLACEAPP=3;
    public static final int HANDLER_VERSIONSHOW=4;
    public static final int HANDLER_UPDATEPERCENT=5;
    
    // ===========================================================
    // Fields
    // ===========================================================
    
    private WeakReference<Cocos2dxActivity> mActivity;
    /**
     * Static handler that treats msg.what itself as a percentage for the progress bar, not as a
     * command code. It is bound to the looper of the thread that first initializes this class.
     */
    static final Handler progressHandler = new Handler() { 
    	@Override 
    	public void handleMessage(Message msg)
    	{ 
    		// Progress messages can arrive while no dialog is assigned, and skipping them then
    		// avoids a NullPointerException.
    		if(Global.pd!=null)
    			Global.pd.setProgress(msg.what);
    	} 
    };
    
    // ===========================================================
    // Constructors
    // ===========================================================
    
    public Cocos2dxHandler(Cocos2dxActivity activity) {
        // A weak reference lets a queued handler stop holding the activity after the activity is
        // gone.
        this.mActivity = new WeakReference<Cocos2dxActivity>(activity);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    
    @Override
    public void handleMessage(final Message msg) {
        // Codes outside the five constants are ignored without any effect.
        switch (msg.what) {
        case HANDLER_SHOW_DIALOG:
            this.showDialog(msg);
            break;
        case HANDLER_SHOW_EDITBOX_DIALOG:
            this.showEditBoxDialog(msg);
            break;
        case HANDLER_REPLACEAPP:
        	this.replaceApp(msg);
        	break;
        case HANDLER_VERSIONSHOW:
        	this.versionUpdate(msg);
        	break;
        case HANDLER_UPDATEPERCENT:
        	this.processUpdate(msg);
        	break;
        }
    }
    
    // ===========================================================
    // Methods
    // ===========================================================
    private void showDialog(Message msg) {
        Cocos2dxActivity theActivity = this.mActivity.get();
        DialogMessage dialogMessage = (DialogMessage) msg.obj;
        
        new AlertDialog.Builder(theActivity)
        .setTitle(dialogMessage.title)
        .setMessage(dialogMessage.message)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
        	
        })
        .create()
        .show();
    }
    
    private void showEditBoxDialog(Message msg) {
        EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
        
        // The message fields are passed through unchanged, in the order the Cocos2dxEditBoxDialog
        // constructor takes them.
        new Cocos2dxEditBoxDialog(this.mActivity.get(), editBoxMessage.title, editBoxMessage.content, editBoxMessage.inputMode, editBoxMessage.inputFlag, editBoxMessage.returnType, editBoxMessage.maxLength).show();
    }
    
    
    /**
     * The writable path is derived from the parent of getFilesDir(), which is the app's data
     * directory, plus the package name. An empty result means nothing is deleted.
     */
    private void cleanupData(final Cocos2dxActivity theActivity) {
    	String szWriteablePath = MemoryInfo.getWriteablePath(theActivity.getFilesDir().getParent(), theActivity.getPackageName());
        if(szWriteablePath.length() > 0) {
            File thePath = new File(szWriteablePath);
            MemoryInfo.deleteFolder(thePath, true);						// 此处直接清理数据
        }
    }
    
    /**
     * Points a VIEW intent with the APK MIME type at apkName under the external-storage root, the
     * same place downFile writes to. Data is cleared before the installer activity starts.
     */
    private void replaceApp(final Message msg)
    {
    	ReplaceAppMessage replaceAppMessage = (ReplaceAppMessage) msg.obj;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), replaceAppMessage.apkName)), "application/vnd.android.package-archive");
        final Cocos2dxActivity theActivity = this.mActivity.get();
        cleanupData(theActivity);
        theActivity.startActivity(intent);
    }
    
    private void versionUpdate(final Message msg)
    {
    	final VersionShowMessage versionShowMessage = (VersionShowMessage) msg.obj;
    	StringBuffer sb = new StringBuffer();
    	// Builds the prompt from both versions, e.g. verCurr "1.0" and verTo "1.1" give
    	// "当前版本：1.0,发现版本：1.1,是否更新".
    	sb.append("当前版本：");
    	sb.append(versionShowMessage.verCurr);
    	sb.append(",发现版本：");
    	sb.append(versionShowMessage.verTo);
    	sb.append(",是否更新");
    	Dialog dlg;
    	// When bUpdate is true, the dialog has only the update button and keeps the default
    	// cancelable behavior. Otherwise it cannot be cancelled and also offers a decline button.
    	if (true == versionShowMessage.bUpdate)
    	{
    		dlg=new AlertDialog.Builder(Global.superwar)
        		.setTitle("软件更新").setMessage(sb.toString())
        		.setPositiveButton("更新",  new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				// Global.pd must be assigned here before downFile runs, because downFile
        				// calls Global.pd.show() right away.
        				Global.pd = new ProgressDialog(Global.superwar);  
        				Global.pd.setTitle("正在下载");  
        				Global.pd.setMessage("请稍后。。。");  
        				Global.pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
        				Global.pd.setSecondaryProgress(0);
        				Global.pd.setIndeterminate(false);
        				Global.pd.setCancelable(false);
        				downFile(versionShowMessage.url, versionShowMessage.apkName, versionShowMessage.callBk);
        			}
        		})
        		.create();
    	}
    	else
    	{
    		dlg=new AlertDialog.Builder(Global.superwar)
        		.setTitle("软件更新").setMessage(sb.toString())
        		.setCancelable(false)
        		.setPositiveButton("更新",  new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				Global.pd = new ProgressDialog(Global.superwar);  
        				Global.pd.setTitle("正在下载");  
        				Global.pd.setMessage("请稍后。。。");  
        				Global.pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
        				Global.pd.setSecondaryProgress(0);
        				Global.pd.setIndeterminate(false);
        				Global.pd.setCancelable(false);
        				downFile(versionShowMessage.url, versionShowMessage.apkName, versionShowMessage.callBk);
        			}
        		})
        		.setNegativeButton("暂不更新",  new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				// A callBk of 0 means no Lua callback was supplied. Otherwise Lua receives
        				// "cancel", and the handle is released only after that call.
        				if (0!= versionShowMessage.callBk)
        				{
        					Global.superwar.runOnUiThread(new Runnable() {
    							
    	    	                @Override
    	    	                public void run() {
    	    	                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(versionShowMessage.callBk, "cancel");
    	    	                	Cocos2dxLuaJavaBridge.releaseLuaFunction(versionShowMessage.callBk);
    	    	                }
    	    	            });
        				}
        			}
        		})
        		.create();
    	}
    	dlg.show();
    }
    
    private void processUpdate(final Message msg)
    {
    	UpdatePercentMessage updatePercentMessage = (UpdatePercentMessage) msg.obj;
    	// Both sizes are in hundredths of a MiB, so dividing by 100 gives MiB. For example, a
    	// 5242880-byte file gives nTotal 500, shown as "5.0M".
    	if (Global.pd != null)
    		Global.pd.setMessage("更新："+(float)updatePercentMessage.nCurrent/100+"M/"+(float)updatePercentMessage.nTotal/100+"M");
    }
    
    /**
     * The caller must have assigned Global.pd first. The HTTP transfer and file write run on a new
     * thread so the caller returns at once.
     */
    static public void downFile(final String url, final String apkName, final int callBk)
    {
    	Global.pd.show();
    	new Thread() 
    	{  
    		public void run() 
    		{
    			HttpClient client = new DefaultHttpClient();
    			HttpGet get = new HttpGet(url);
    			HttpResponse response;
    			FileOutputStream fileOutputStream = null;
    			try 
    			{
    				response = client.execute(get);
    				// Any status other than 200 throws an IOException. That sends control to the
    				// catch block, which dismisses the dialog and reports "cancel" to Lua.
    				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
    					throw new IOException(response.getStatusLine().toString());
    				HttpEntity entity = response.getEntity();
    				// getContentLength returns a negative value when the size is unknown. In that
    				// case no progress is posted, but the copy still runs to the end of the
    				// stream.
    				long length = entity.getContentLength();
    				InputStream is = entity.getContent();
    				if (is != null) 
    				{
    					File file = new File(Environment.getExternalStorageDirectory(),apkName);
    					fileOutputStream = new FileOutputStream(file);
    					byte[] b = new byte[1024];
    					int charb = -1;
    					long count = 0;
    					while ((charb = is.read(b)) != -1) 
    					{
    						fileOutputStream.write(b, 0, charb);
    						count += charb;
    						if (length > 0)
    						{
    							// For example, 512000 bytes read of 1024000 gives
    							// 512000*100/1024000 = 50.
    							int nProgress = (int) (count * 100/ length);
    							progressHandler.sendEmptyMessage(nProgress);
   								Message msg = new Message();
   								msg.what = Cocos2dxHandler.HANDLER_UPDATEPERCENT;
   								// The constructor takes the total first and the current size
   								// second. Each is bytes*100/1024/1024, so 1048576 bytes becomes
   								// 100.
   								msg.obj = new UpdatePercentMessage((int) (length * 100/ 1024/1024), (int) (count * 100/ 1024/1024));
   								Global.superwar.getHandler().sendMessage(msg);
    							
    							if (nProgress > 110)
    								break;
    						}
    					}
    				}
    				fileOutputStream.flush();
    				if (fileOutputStream != null) 
    				{
    	            	fileOutputStream.close();
    	            }
    				// This is reached only after the stream loop ends without an exception.
    				Global.superwar.showReplaceApp(url, apkName);
    			} catch (Exception e) 
    			{
    				e.printStackTrace();
    				// The UI-thread work, dismissing the dialog and invoking the Lua callback, is
    				// posted through runOnUiThread because this code runs on the download thread.
    				Global.superwar.runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    						Global.pd.dismiss();
    						if (0 != callBk)
    						{
    							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBk, "cancel");
    							Cocos2dxLuaJavaBridge.releaseLuaFunction(callBk);
    						}
    					}
    				});
    			} finally
    			{
    				// Runs on both success and failure. It shuts down the client's connections and
    				// closes the file stream, and any exception from closing is swallowed.
    				client.getConnectionManager().shutdown();
    				try
    				{
    					if (fileOutputStream != null)
    						fileOutputStream.close();
    				} catch (IOException e)
    				{
    				}
    			}
    		}
    	}.start();
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    
    public static class DialogMessage {
        public String title;
        public String message;
        
        /**
         * Title and text for the plain alert that showDialog builds.
         */
        public DialogMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }
    
    /**
     * Holds the settings that showEditBoxDialog hands to Cocos2dxEditBoxDialog.
     */
    public static class EditBoxMessage {
        public String title;
        public String content;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;
        
        public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
            this.content = content;
            this.title = title;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
        }
    }
    
    /**
     * apkName is resolved against the external-storage root by replaceApp. apkUrl is stored
     * alongside it.
     */
    public static class ReplaceAppMessage
    {
    	public String apkUrl;
    	public String apkName;
    	
    	public ReplaceAppMessage(String apkUrl, String apkName)
    	{
    		this.apkUrl = apkUrl;
    		this.apkName = apkName;
    	}
    }
    
    /**
     * Carries the prompt text and download target for versionUpdate. callBk is a Lua function
     * handle, and 0 means none.
     */
    public static class VersionShowMessage
    {
    	public String verCurr;
    	public String verTo;
    	public String url;
    	public String apkName;
    	public boolean bUpdate;	
    	public int callBk;
    	
    	public VersionShowMessage(String verCurr, String verTo, String url,String apkName, boolean bUpdate,int callBk)
    	{
    		this.verCurr = verCurr;
    		this.verTo = verTo;
    		this.url = url;
    		this.apkName = apkName;
    		this.bUpdate = bUpdate;
    		this.callBk = callBk;
    	}
    }
    
    /**
     * Sizes are in hundredths of a MiB, as computed in downFile and divided back by 100 in
     * processUpdate.
     */
    public static class UpdatePercentMessage
    {
    	public int nTotal;	//总的大小
    	public int nCurrent;	//当前大小
    	
    	public UpdatePercentMessage(int total,int current)
    	{
    		this.nTotal = total;
    		this.nCurrent = current;
    	}
    }
}
