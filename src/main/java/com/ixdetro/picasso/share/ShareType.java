package com.ixdetro.picasso.share;

/**
 * Where a share goes: the entries of the share menu.
 */
public enum ShareType {
	WX_Session,
	WX_Timeline,
	Sina_weibo,
	QQ,
	QZONE,
	Other,
}
