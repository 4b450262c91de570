/*
 * Turns a JSON "unit" (a titled group of child items) into a bean, and supplies a shared meta info
 * that draws the unit as a grid with one cell per child. readJson picks the child meta info from
 * the unit's type and fills the child list through it. The views can only bind after that, because
 * each updateView returns early while contentMetaInfo is null. There are three view-holder paths:
 * the item holder with a day/month header, the home holder (CHOSEN units reuse the item holder),
 * and the search-all holder. Each child cell is built and bound by the child's own meta info.
 */
package com.ixdetro.picasso.model.bean;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.composer.CPCreateActivity;
import com.ixdetro.picasso.view.cp.CpActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.view.layout.GridLayout;
import com.androidesk.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitBean extends ItemBean {

	/**
	 * Set from "hometype" in readJson: any other value, including a missing key, maps to UNKNOW.
	 */
	public static enum HomeUnitType {
		CHOSEN, UPLOAD, UNKNOW
	}

	private static final long serialVersionUID = 5246342688978140789L;

	/**
	 * Every instance returns the same static meta info, which is built on first use.
	 */
	@Override
	public ItemMetaInfo<UnitBean> metaInfo() {
		return getMetaInfo();
	}

	/**
	 * readJson never sets hasMore or moreClickListener. updateItemView shows the more control only
	 * when hasMore is true, and uses moreClickListener ahead of the meta info's listener.
	 */
	public boolean hasMore;
	public View.OnClickListener moreClickListener;
	/**
	 * Used both to look up the child meta info through ItemMetaInfo.from and to choose layout
	 * branches in the home view code.
	 */
	public int type;
	public String title;
	/**
	 * month is 1-based (Calendar.MONTH + 1). Only the item holder's date header shows month and
	 * day.
	 */
	public int month;
	public int day;
	/**
	 * The search-all view compares this with contents.size() to decide whether to offer a "show
	 * all" button.
	 */
	public int total;
	public HomeUnitType homeUnitType;

	/**
	 * readJson appends with addAll, so calling it twice on one bean adds the items a second time.
	 */
	public ArrayList<ItemBean> contents = new ArrayList<ItemBean>();

	/**
	 * Stays null when the type has no known meta info. Every updateView then returns without
	 * binding anything.
	 */
	public ItemMetaInfo<? extends ItemBean> contentMetaInfo;

	@Override
	public void readJson(JSONObject json) throws JSONException {
		// optInt gives 0 for a missing type, and optString gives "" for a missing title.
		type = json.optInt("type");
		title = json.optString("title");
		total = json.optInt("total");
		String hometype = json.optString("hometype");
		if ("chosen".equals(hometype)) {
			homeUnitType = HomeUnitType.CHOSEN;
		} else if ("upload".equals(hometype)) {
			homeUnitType = HomeUnitType.UPLOAD;
		} else {
			homeUnitType = HomeUnitType.UNKNOW;
		}
		// A missing stime gives 0, the epoch, read in the device time zone. That is 1/1 at or east
		// of UTC, but 31/12 west of it.
		long stime = json.optLong("stime");
		// 计算出不同的 月 日
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(stime);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);

		// A null result is only logged. contents then stays empty and no "items" are parsed.
		contentMetaInfo = ItemMetaInfo.from(type);
		if (contentMetaInfo == null) {
			LogUtil.w(this, "readJson", "unknown metatype: " + type);
		} else {
			contents.addAll(contentMetaInfo.getItemListFromJson(json, "items"));
		}

	}

	/**
	 * Created by the first getMetaInfo call and reused by all units after that.
	 */
	private static ItemMetaInfo<UnitBean> sMetaInfo;

	public static ItemMetaInfo<UnitBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<UnitBean>(UnitBean.class, 20, "unit", "recommend",
					R.string.recommend, R.layout.unit_item, 0, 0, 0, 0, 0, 0, 0, 0, -1,
					-1, 1, 0, 2) {

				private static final long serialVersionUID = 1219948050470997960L;

				// CHOSEN units get the recommend layout and all others get unit_item_home.
				// Inflating with a null root leaves the root's layout params unresolved against a
				// parent.
				@Override
				public View createHomeItemView(LayoutInflater inflater, int position, UnitBean item) {

					// 如果是精选的话 使用一个特别处理的图片显示方式
					if (item.homeUnitType == HomeUnitType.CHOSEN) {
						return inflater.inflate(R.layout.unit_recommend_home_item, null);
					} else {
						return inflater.inflate(R.layout.unit_item_home, null);
					}
				}

				@Override
				public ItemViewHolder<UnitBean> createItemViewHolder(View view, final int pos, final UnitBean item) {
					// Views are looked up once here and captured by the returned holder, so each
					// bind avoids findViewById.
					final GridLayout grid = (GridLayout) view.findViewById(R.id.unit_grid);

					final TextView unitDay = (TextView) view.findViewById(R.id.unit_day);
					final TextView unitMonth = (TextView) view.findViewById(R.id.unit_month);
					final TextView unitTitle = (TextView) view.findViewById(R.id.unit_title);
					final View unitMore = view.findViewById(R.id.unit_more);

					final View bottomMore = view.findViewById(R.id.bottom_more);

					// The inflated layout may lack bottom_more, so the listener is attached only
					// when that view exists and the unit is CHOSEN.
					if (item.homeUnitType == HomeUnitType.CHOSEN && bottomMore != null) {
						bottomMore.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								AnalysisUtil.event("wp_home_op", "recommend");
								PageAnaUtil.handleCount(v.getContext(), "home_recommend_more");
								ContentActivity.launch(v.getContext(), WpBean.getMetaInfo(), 2);
							}
						});
					}

					return new ItemViewHolder<UnitBean>() {

						@Override
						public void updateView(Context context, int pos, UnitBean item) {
							if (item.contentMetaInfo == null) {
								return;
							}
							// 初始化列表
							LayoutInflater inflater = LayoutInflater.from(context);
							int column = item.contentMetaInfo.columns;
							// 宽高比例修改成Grid定义
							float aspectRatio = item.contentMetaInfo.aspectRatio;
							// Resetting the grid on every bind lets a reused view start over with
							// this unit's column count, aspect ratio and cell count.
							grid.reset(column);
							grid.setCellAspectRatio(aspectRatio);
							grid.setCellCount(item.contents.size());
							Resources r = context.getResources();

							unitDay.setVisibility(View.VISIBLE);
							unitMonth.setVisibility(View.VISIBLE);
							// This holder always shows the date header and always hides the more
							// control.
							unitMore.setVisibility(View.GONE);

							// For example, day 5 and month 3 give "5" and "/3" followed by the
							// localized month string.
							unitDay.setText(item.day + "");
							unitMonth.setText("/" + item.month + r.getText(R.string.month));
							unitDay.setTextColor(r.getColor(item.contentMetaInfo.colorResId));
							unitMonth.setTextColor(r.getColor(item.contentMetaInfo.colorResId));
							unitTitle.setText(item.title);
							// Applied to each cell in raw pixels, whereas addContentItems converts
							// its padding through dip2px.
							int padding = item.contentMetaInfo.padding;

							int size = item.contents.size();
							for (int i = 0; i < size; ++i) {
								ItemBean tempItem = item.contents.get(i);
								// Each child's cell view is inflated and bound anew on every bind,
								// through the child's own meta info.
								View cellView = tempItem.metaInfo().createHomeItemView(inflater, i, tempItem);
								cellView.setPadding(padding, padding, padding, padding);
								tempItem.metaInfo().createHomeItemViewHolder(cellView, i, tempItem)
										.updateView(context, i, tempItem);
								// The cell is tagged with the child index. Its click listener gets
								// the whole contents list, and its grid parent is tagged with the
								// unit's position.
								cellView.setTag(i);
								cellView.setOnClickListener(tempItem.metaInfo().createHomeItemClickListener(
										item.contents));
								grid.setCellAt(cellView, i);
								if (cellView.getParent() != null && cellView.getParent() instanceof View) {
									((View) cellView.getParent()).setTag(pos);
								}
							}
							// Cells at index size and above are made INVISIBLE, so they keep their
							// space but show nothing.
							for (int i = grid.getCellCount() - 1; i >= size; --i) {
								grid.getCellAt(i).setVisibility(View.INVISIBLE);
							}
						}

					};
				}

				@Override
				public ItemViewHolder<UnitBean> createHomeItemViewHolder(final View view, final int pos, final UnitBean item) {
					// CHOSEN units reuse the item holder. For other units, the more and bottom
					// controls are set up once here, when the holder is created.
					if (item.homeUnitType == HomeUnitType.CHOSEN) {
						return createItemViewHolder(view, pos, item);
					}
					final GridLayout grid = (GridLayout) view.findViewById(R.id.unit_grid);
					final TextView unitTitle = (TextView) view.findViewById(R.id.unit_title);

					final TextView unitMore = (TextView) view.findViewById(R.id.unit_more);
					final View buttomLine = view.findViewById(R.id.bottom_line_v);
					final TextView bottomMore = (TextView) view.findViewById(R.id.bottom_more);
					// bottomMore receives the listener even when it is null, but unitMore only
					// receives a non-null one.
					if (item.contentMetaInfo != null && item.contentMetaInfo.type == 9) {
						bottomMore.setVisibility(View.VISIBLE);
						View.OnClickListener l = item.contentMetaInfo.createMoreClickListener();
						if (l != null) {
							unitMore.setOnClickListener(l);
						}
						bottomMore.setOnClickListener(l);
					}
					// UPLOAD units restyle unitMore into a white-text upload button, and add 5 px
					// to its right margin.
					if (item.homeUnitType == HomeUnitType.UPLOAD) {
						unitMore.setText("立即上传");
						unitMore.setTextColor(view.getContext().getResources().getColor(R.color.WHITE));
						unitMore.setPadding(10, 5, 10, 5);
						unitMore.setBackgroundResource(R.drawable.title_left_bg);
						RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) unitMore
								.getLayoutParams();
						btnLayoutParams.setMargins(btnLayoutParams.leftMargin, btnLayoutParams.topMargin, btnLayoutParams.rightMargin + 5, btnLayoutParams.bottomMargin);
						unitMore.setLayoutParams(btnLayoutParams);

					}
					return new ItemViewHolder<UnitBean>() {

						@Override
						public void updateView(Context context, int pos, UnitBean item) {
							if (item.contentMetaInfo == null) {
								return;
							}
							// For these content types, the title gets new params copied from its
							// current ones, with 10 dp left and 15 dp top margins.
							if (item.contentMetaInfo.type == 1
									|| item.contentMetaInfo.type == 9
									|| item.contentMetaInfo.type == 201 || item.contentMetaInfo.type == 7) {
								//一个大的TITLE
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
										unitTitle.getLayoutParams());
								//增加的距离
								int margin = DeviceUtil.dip2px(context, 10);
								int topMargin = DeviceUtil.dip2px(context, 15);
								lp.setMargins(margin, topMargin, 0, 0);
								unitTitle.setLayoutParams(lp);
							}
							if (item.type == 27) {
								buttomLine.setVisibility(View.VISIBLE);
							}

							// For these unit types, the view's padding and the grid's margins are
							// cleared to zero.
							if (item.type == 14
									|| item.type == 15 || item.type == -1
									|| item.type == 27) {
								view.setPadding(0, 0, 0, 0);
								RelativeLayout.LayoutParams gridLayoutParams = new RelativeLayout.LayoutParams(
										grid.getLayoutParams());
								gridLayoutParams.setMargins(0, 0, 0, 0);
								grid.setLayoutParams(gridLayoutParams);
							}

							updateItemView(context, item, grid, unitTitle, unitMore);

						}

					};
				}

				@Override
				public ItemViewHolder<UnitBean> createSearchAllItemViewHolder(View view, int pos, UnitBean item) {
					// Always applies the enlarged title margins, then binds through
					// updateSearchAllItemView, which uses the non-home click listeners.
					final GridLayout grid = (GridLayout) view.findViewById(R.id.unit_grid);
					final TextView unitTitle = (TextView) view.findViewById(R.id.unit_title);
					final View unitMore = view.findViewById(R.id.unit_more);
					return new ItemViewHolder<UnitBean>() {

						@Override
						public void updateView(Context context, int pos, UnitBean item) {
							if (item.contentMetaInfo == null) {
								return;
							}
							// 一个大的TITLE
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									unitTitle.getLayoutParams());
							// 增加的距离
							int margin = DeviceUtil.dip2px(context, 10);
							int topMargin = DeviceUtil.dip2px(context, 15);
							lp.setMargins(margin, topMargin, 0, 0);
							unitTitle.setLayoutParams(lp);
							updateSearchAllItemView(context, item, grid, unitTitle, unitMore);

						}

					};
				}

				// Only types 4 and 12 change the padding: 1 px on each side and 2 px at the
				// bottom.
				private void setGridLayoutPadding(int type, GridLayout gridLayout) {
					// 设置grid的padding
					if (type == 4 || type == 12) {
						gridLayout.setPadding(1, 0, 1, 2);
					}
				}

				private void updateSearchAllMoreBtn(final Context context, UnitBean item, View unitMore) {
					// For example, total 30 with 6 children shows "show all". Total 6, or a
					// missing total of 0, hides the button instead.
					boolean hasAll = item.total > item.contents.size();
					if (hasAll) {
						unitMore.setOnClickListener(item.contentMetaInfo.createSearchAllMoreClickListener(context,
								item.type));
						((TextView) unitMore).setText(context.getResources().getString(R.string.all_search_show_all));
					} else {
						unitMore.setVisibility(View.GONE);
					}
				}

				private void updateSearchAllItemView(Context context, UnitBean item, GridLayout grid,
						TextView unitTitle, View unitMore) {
					updateSearchAllMoreBtn(context, item, unitMore);
					setGridLayoutPadding(item.type, grid);
					unitTitle.setText(item.title);
					// Passing false makes the cells use createItemClickListener rather than the
					// home listener.
					addContentItems(context, item, grid, false);
				}

				private void updateItemView(Context context, UnitBean item, GridLayout grid, TextView unitTitle,
						View unitMore) {
					// For these types the more control is always hidden. A subset of them also
					// hides the title.
					if (item.type == 12 || item.type == 13 || item.type == 14
							|| item.type == 15 || item.type == -1
							|| item.type == 8 || item.type == 7 || item.type == 27 || item.type == 9) {
						unitMore.setVisibility(View.GONE);
						if (item.type == 14
								|| item.type == 15
								|| item.type == -1 || item.type == 27 || item.type == 13) {
							// 隐藏标题
							unitTitle.setVisibility(View.GONE);
						}
					} else {
						unitMore.setVisibility(View.GONE);
						if (item.homeUnitType == HomeUnitType.UPLOAD) {
							unitMore.setVisibility(View.VISIBLE);
							// The cast needs the view's context to be an Activity, or the click
							// throws ClassCastException.
							unitMore.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									CPCreateActivity.launch((Activity) v.getContext());
								}
							});
						} else {
							// An explicitly set moreClickListener wins. Otherwise the meta info's
							// listener is used, and the control only shows if that listener is
							// non-null.
							if (item.moreClickListener != null && item.hasMore) {
								unitMore.setVisibility(View.VISIBLE);
								unitMore.setOnClickListener(item.moreClickListener);
							} else if (item.contentMetaInfo != null && item.hasMore) {
								View.OnClickListener l = item.contentMetaInfo.createMoreClickListener();
								if (l != null) {
									unitMore.setVisibility(View.VISIBLE);
									unitMore.setOnClickListener(l);
								}
							}
						}
					}
					// These later checks override the visibility set above: a unit with no
					// children hides both the title and the more control, and skips the grid
					// padding.
					if (item == null || item.contents == null || item.contents.isEmpty()) {
						unitMore.setVisibility(View.GONE);
						unitTitle.setVisibility(View.GONE);
					} else {
						setGridLayoutPadding(item.type, grid);
					}

					// optString yields "" for a missing title, which is hidden here.
					if (TextUtils.isEmpty(item.title)) {
						unitTitle.setVisibility(View.GONE);
					} else {
						unitTitle.setText(item.title);
					}
					addContentItems(context, item, grid, true);
				}

				private void addContentItems(Context context, UnitBean item, GridLayout grid, boolean isHome) {
					// 初始化列表
					LayoutInflater inflater = LayoutInflater.from(context);
					int column = item.contentMetaInfo.columns;
					// 宽高比例修改成Grid定义
					float aspectRatio = item.contentMetaInfo.aspectRatio;

					// Reset per bind, like the item holder, but here the padding is converted from
					// dip.
					grid.reset(column);
					// 设置宽高比例
					grid.setCellAspectRatio(aspectRatio);
					grid.setCellCount(item.contents.size());

					int size = item.contents.size();
					if (item.contentMetaInfo.type == 1
							|| item.contentMetaInfo.type == 9
							|| item.contentMetaInfo.type == 201) {
						int leftPadding = DeviceUtil.dip2px(context, item.contentMetaInfo.padding);
						grid.setPadding(leftPadding, 0, leftPadding, 0);
					}
					for (int i = 0; i < size; ++i) {
						ItemBean tempItem = item.contents.get(i);
						View cellView = tempItem.metaInfo().createHomeItemView(inflater, i, tempItem);
						// Cell padding is applied for unit types 1 and 9, or for content type 201.
						// Grid padding, by contrast, is keyed only on the content type.
						if (item.type == 1 || item.type == 9
								|| item.contentMetaInfo.type == 201) {
							int leftPadding = DeviceUtil.dip2px(context, item.contentMetaInfo.padding);
							cellView.setPadding(leftPadding, leftPadding, leftPadding, leftPadding);
						}

						tempItem.metaInfo().createHomeItemViewHolder(cellView, i, tempItem).updateView(context, i,
										tempItem);
						cellView.setTag(i);
						// On home, a null listener is skipped and the cell keeps its previous
						// listener. Otherwise createItemClickListener's result is set as-is.
						if (isHome) {
							// 首页事件列表处理
							View.OnClickListener l = tempItem.metaInfo().createHomeItemClickListener(item.contents);
							if (l != null) {
								cellView.setOnClickListener(l);
							}
						} else {
							cellView.setOnClickListener(tempItem.metaInfo().createItemClickListener(item.contents));
						}

						FrameLayout frameLayout = null;
						// In UPLOAD units, the last cell is wrapped in a FrameLayout under a
						// semi-transparent black "more" overlay. The clickable overlay sits on
						// top, so it takes the taps and opens CpActivity.
						if (item.homeUnitType == HomeUnitType.UPLOAD && i == size - 1) {
							// 添加帧布局 改成更多按钮，跳转上传界面
							// 用帧布局覆盖显示最后一个图
							frameLayout = new FrameLayout(context);
							TextView tv = new TextView(context);
							tv.setTextSize(20);
							tv.setText("更多");
							tv.setGravity(Gravity.CENTER);
							tv.setBackgroundColor(0xA0000000);
							tv.setTextColor(Color.WHITE);
							tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.MATCH_PARENT));
							frameLayout.addView(cellView);
							frameLayout.addView(tv);
							tv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									CpActivity.launch(v.getContext());
								}
							});
						}

						if (item.type == 8) {
							grid.setCellAt(cellView, i, false);
						}

						// frameLayout is non-null exactly under this same condition, so the
						// wrapper takes the cell's place in the grid.
						if (item.homeUnitType == HomeUnitType.UPLOAD && i == size - 1 && frameLayout != null) {
							grid.setCellAt(frameLayout, i);
						} else {
							grid.setCellAt(cellView, i);
						}

					}
					// Hides the surplus cells in the same way as the item holder.
					for (int i = grid.getCellCount() - 1; i >= size; --i) {
						grid.getCellAt(i).setVisibility(View.INVISIBLE);
					}
				}

			};
		}
		return sMetaInfo;
	}
}
