/*
 * Opens the system share chooser for content going to any other app. Both methods put the model's
 * description and, when present, its target URL on a new line into the text extra; share also
 * attaches the image file as a content URI, and shareText sends plain text only. If the chooser
 * cannot be started, a failure toast is shown.
 */
package com.ixdetro.picasso.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdetro.util.FileProvider7;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import java.io.File;

public class ShareToOther {
	private static final String shareTo = "other";

	public static void share(Context context, File imageFile, ShareContentModel model) {
		Intent intent = new Intent(Intent.ACTION_SEND);   
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));   
        
        String extraText = "";
        if (model != null) {
            // E.g. a null description with URL "u" gives "\nu"; a null model gives an empty text.
            extraText = model.getDesc() == null ? "" : model.getDesc();
            if (!TextUtils.isEmpty(model.getShowTartgUrl()))
                extraText += "\n" + model.getShowTartgUrl();
        }
        intent.putExtra(Intent.EXTRA_TEXT, extraText);   
        // The file is exposed through FileProvider7 so the receiving app gets a content URI.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider7.getUriForFile(context, imageFile));  
      
        try {   
        	// A failure to start the chooser is caught, printed and turned into a toast.
        	context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_dialog_title)));   
        } catch (Exception e) {   
        	e.printStackTrace();
        	ToastUtil.showToast(context, R.string.op_failed);
        } 
	}

	public static void shareText(Context context, ShareContentModel model) {
		Intent intent = new Intent(Intent.ACTION_SEND);   
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));   
        
        String extraText = "";
        if (model != null) {
            extraText = model.getDesc() == null ? "" : model.getDesc();
            if (!TextUtils.isEmpty(model.getShowTartgUrl()))
                extraText += "\n" + model.getShowTartgUrl();
        }
        intent.putExtra(Intent.EXTRA_TEXT, extraText);   
        
        try {   
        	context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_dialog_title)));   
        } catch (Exception e) {   
        	e.printStackTrace();
        	ToastUtil.showToast(context, R.string.op_failed);
        } 
	}
}
