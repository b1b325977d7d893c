// Stand-in for the Cocos2d-x Lua bridge: no Lua here, so calls are printed to stdout.
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {
	public static int callLuaGlobalFunctionWithString(String name, String param) {
		System.out.println("core_call\t" + name + "\t" + param);
		return 0;
	}
}
