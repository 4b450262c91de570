/*
 * Builds loading placeholder views from layouts. resetLoadingState switches the loading, failed,
 * disconnection and navres sections inside a given view. Success and Loading are treated alike:
 * both show the loading section. In resetLoadingState, an exception from a missing view id is
 * caught and printed.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.androidesk.R;

public class LoadingViewManager {

	public enum RequestResultType{Success,Failed,Loading}
	
	/**
	 * Sets the inner minimum height to half the screen height, so a 1920-pixel screen gives 960,
	 * and centres the content.
	 */
	public synchronized static LinearLayout createLoadingView(Context context){
		int screenH=DeviceUtil.getDisplayH(context);
		// Inflating with a null root drops the layout params from the XML root. The caller sets
		// them when it adds the view.
		LinearLayout root=(LinearLayout)LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
		LinearLayout rootLayout=(LinearLayout)root.findViewById(R.id.loading_layout_inner_root);
		
		rootLayout.setMinimumHeight(screenH/2);
		rootLayout.setGravity(Gravity.CENTER);
		
		TextView textView=(TextView)root.findViewById(R.id.loading_textview);
		textView.setText(R.string.loading);
		return root;
	}
	
	public synchronized static void resetLoadingState(View parentView,RequestResultType resultType){
		resetLoadingState(parentView, resultType, false);
	}
	
	public synchronized static void resetLoadingState(View parentView,RequestResultType resultType,boolean needPadding){
		// A null or GONE parent is left unchanged.
		if(parentView==null || parentView.getVisibility()==View.GONE){
			return;
		}
		try{
			if(resultType==RequestResultType.Failed){
				onStateFailed(parentView,needPadding);
			}else{
				onStateSuccess(parentView);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void onStateFailed(View parentView,boolean needPadding){
		parentView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
		parentView.findViewById(R.id.loading_failed_layout).setVisibility(View.GONE);
		parentView.findViewById(R.id.network_disconnection_layout).setVisibility(View.VISIBLE);
		// The navres section is hidden first and shown again only when needPadding is true.
		parentView.findViewById(R.id.loading_navres_ll).setVisibility(View.GONE);
		if(needPadding){
			parentView.findViewById(R.id.loading_navres_ll).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Leaves loading_navres_ll in whatever state it was in.
	 */
	private static void onStateSuccess(View parentView){
		parentView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
		parentView.findViewById(R.id.loading_failed_layout).setVisibility(View.GONE);
		parentView.findViewById(R.id.network_disconnection_layout).setVisibility(View.GONE);
	}
	
	/**
	 * Same as createLoadingView but with the simple layout and no minimum height.
	 */
	public synchronized static LinearLayout createSimpleLoadingView(Context context){
		LinearLayout root=(LinearLayout)LayoutInflater.from(context).inflate(R.layout.loading_simple_layout, null);
		LinearLayout rootLayout=(LinearLayout)root.findViewById(R.id.loading_layout_inner_root);
		
		rootLayout.setGravity(Gravity.CENTER);
		
		TextView textView=(TextView)root.findViewById(R.id.loading_textview);
		textView.setText(R.string.loading);
		return root;
	
	}
}
