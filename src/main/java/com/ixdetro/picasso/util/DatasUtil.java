/*
 * Changes and measures the item lists that feed a grid. Ads have resType 1128 or the isAdBean flag
 * set; resType 0 also counts as something to clean out. One path pads each item of a different
 * type with placeholders so it fills a whole row. Another path inserts horizontal ad banners at
 * row boundaries, choosing rows from a key passed to AdUtil. The count methods give how many
 * entries before a position are ads or other types, so callers can convert grid positions back to
 * data positions.
 */
package com.ixdetro.picasso.util;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.PlaceHolderBean;
import com.ixdetro.picasso.model.bean.ad.AdGdtBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatasUtil {
	private static final String tag = "DatasUtil";

	/**
	 * 清理beans内的广点通/头图
	 */
	public static void cleanDatas(List<ItemBean> beans) {
		for (Iterator<ItemBean> iter = beans.iterator(); iter.hasNext();) {
			ItemBean item = iter.next();
			// Removes items of type 0 and 1128 and all flagged ads. Any other type stays.
			if (item.resType == 0
					|| item.resType == 1128 || item.isAdBean) {
				iter.remove();
			}
		}
	}
	
	/**
	 * 清理beans内type不是meta.type的item
	 */
	public static void cleanOtherDatas(List<ItemBean> beans, final ItemMetaInfo meta) {
		for (Iterator<ItemBean> iter = beans.iterator(); iter.hasNext();) {
			ItemBean item = iter.next();
			// Keeps only non-ad items whose type equals meta.type.
			if (item.resType != meta.type || item.isAdBean) {
				iter.remove();
			}
		}
	}

	/**
	 * 填补占位bean的偏移量
	 */
	public static int countUnknowAdOffset(List<ItemBean> beans, int position) {
		return countOffset(beans, 0, position)
				+ countOffset(beans, 1128, position);
	}

	public static int countOffset(List<ItemBean> beans, final ItemMetaInfo meta,
			int position) {
		return countOffset(beans, meta.type, position);
	}
	
	/**
	 * @return 除去类型为meta.type的beans,position(不包含position)有多少个
	 */
	public static int countOffsetOther(List<ItemBean> beans,
			 final ItemMetaInfo meta, int position) {
		int result = 0;
		// Counts indices strictly before position, stopping at the end of the list. Example: types
		// [A, ad, A, B], meta type A, position 3: only index 1 counts, so the result is 1.
		for (int i = 0; i < position && i < beans.size(); i++) {
			if (beans.get(i).resType != meta.type
					|| beans.get(i).isAdBean) {
				result++;
			}
		}
		return result;
	}

	public static int countOffset(List<ItemBean> beans, int type, int position) {
		int result = 0;
		// Counts only an exact resType match; isAdBean is ignored here. A position beyond the list
		// size counts the whole list.
		for (int i = 0; i < position && i < beans.size(); i++) {
			if (beans.get(i).resType == type) {
				result++;
			}
		}
		return result;
	}

	public static int countOffsetRe(List<? extends ItemBean> beans,
			final ItemMetaInfo meta, int position) {
		return countOffsetRe(beans, meta.type, position);
	}

	public static int countOffsetRe(List<? extends ItemBean> beans, int type, int position) {
		int result = 0;
		for (int i = 0; i < position && i < beans.size(); i++) {
			if (beans.get(i).resType != type
					|| beans.get(i).isAdBean) {
				result++;
			}
		}
		LogUtil.i(tag, "beans size  = " + beans.size() + " , position = "
				+ position);
		LogUtil.i(tag, "countOffsetRe result offset = " + result);
		return result;
	}

	/**
	 * 拍平datas
	 */
	public static void metaDatas(ItemMetaInfo meta, List<ItemBean> beans) {
		// Indices of items with another type are collected first. Each later insertion then adds
		// all_offset, the number of placeholders already inserted. Example with columns 3 and
		// types [A, X, A, X]: X at 1 gets placeholders at 2 and 3; the second X, now at 5, gets
		// them at 6 and 7. With columns of 1 or less, nothing is added.
		List<Integer> placeHolders = new ArrayList<Integer>();
		for (int i = 0; i < beans.size(); i++) {
			if (beans.get(i).resType != meta.type) {
				LogUtil.i(tag, " ad index = " + i);
				placeHolders.add(i);
			}
		}
		int all_offset = 0;
		for (int i = 0; i < placeHolders.size(); i++) {
			int offset = 0;
			for (int j = 1; j < meta.columns; j++) {
				LogUtil.i(tag, " add index = "
						+ (placeHolders.get(i) + all_offset + j));
				beans.add(placeHolders.get(i) + all_offset + j,
						createPlaceHolderBean());
				offset++;
			}
			all_offset += offset;
		}
	}

	/**
	 * 填充广点通横幅
	 */
	private static void insertAdGdtBeans(Context ctx, ItemMetaInfo info,
			List<ItemBean> beans, ArrayList<Integer> rows) {
		if (beans == null || beans.isEmpty()) {
			return;
		}

		// The remote config value is only logged; it does not change what is inserted.
		String open_vertical_ad = UmengOnlineUtil.getConfigParam(ctx,
				"open_vertical_ad2");
		LogUtil.i(tag, "itemMetaInfo.module = " + info.module
				+ " open_vertical_ad = " + open_vertical_ad);

		if (rows == null || rows.isEmpty()) {
			return;
		}

		if (!Const.PARAMS.IS_VIP) {
			int offset = 0;
			for (Integer i : rows) {
				// Rows are turned into list indices, and offset counts the banners already
				// inserted so later rows move down. Example with columns 2 and rows [1, 3]: the
				// banners go at 2 and then at 3*2+1=7. A row past the end of the list is skipped
				// without adding to offset.
				int pos = i * info.columns + offset;
				LogUtil.i(tag, "insertAdGdtBeans index = " + pos);
				if (pos <= beans.size()) {
					beans.add(pos, createAdBeanHorizontal());
					offset++;
				}
			}
		}
	}

	public static int gdtAdCount(List<ItemBean> beans) {
		int count = 0;
		if (beans == null || beans.isEmpty()) {
			return 0;
		}
		for (ItemBean b : beans) {
			if (b.resType == 1128 || b.isAdBean) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 插入广点通
	 */
	public static void insertAdGdtBeans(Context context, ItemMetaInfo info,
			List<ItemBean> beans, final String columns, int start) {
		if (info == null || beans == null || beans.isEmpty()) {
			return;
		}
		// 数据类型安全检测
		for (ItemBean b : beans) {
			if (b.resType != info.type) {
				LogUtil.i(tag, "list contain multi type res");
				return;
			}
		}
		if (beans.size() % info.columns != 0) {
			LogUtil.i(tag, "list size not times with columns");
			return;
		}
		// 获取key
		String key = columns + "_" + info.columns;
		if (info.type == 9
				|| info.type == 7) {
			key = info.module;
		}
		LogUtil.i(tag, "key = " + key);

		// The row range passed on runs from start to start plus the number of full rows in beans.
		ArrayList<Integer> rows = AdUtil.getGdtSplitRows(context, key, start,
				beans.size() / info.columns + start);
		LogUtil.i(tag, "insertRows size = " + (rows == null ? "null" : rows.size()));
		insertAdGdtBeans(context, info, beans, rows);
	}
	
	/**
	 * 计算beans 除info.type 的个个数
	 */
	public static int countSkip(final ItemMetaInfo info, final List<ItemBean> beans) {
		int skip = 0;
		for (ItemBean b : beans) {
			if (b.resType != info.type || b.isAdBean) {
				skip++;
			}
		}
		LogUtil.i(tag, "skip = " + skip);
		return skip;
	}

	private static ItemBean createPlaceHolderBean() {
		return new PlaceHolderBean();
	}

	/**
	 * 创建广点通横幅
	 */
	private static ItemBean createAdBeanHorizontal() {
		AdGdtBean bean = new AdGdtBean();
		bean.isAdBean = true;
		return bean;
	}

	/**
	 * 创建广点通瀑布流
	 */
	private static ItemBean createAdBeanVertical(ItemBean bean) {
		// The ad flag is set on the object returned by cloneObj, and that object is returned.
		bean = bean.cloneObj();
		bean.isAdBean = true;
		LogUtil.i(tag, "createAdBeanVertical");
		return bean;
	}

	private static ItemBean createWpBean() {
		WpBean wp = new WpBean();
		wp.resType = 0;
		return wp;
	}
}
