package cn.elviren.lib.app;

/**
 * Which fragment CLFragmentActivity shows, and the data handed to its onEnter.
 */
public class FragmentParam {
	public Class<?> cls;
	public Object data;
}
