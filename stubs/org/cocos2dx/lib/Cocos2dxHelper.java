// Stand-in for the Cocos2d-x helper: only the asset URI field.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	public static String sAssetUri;
}
