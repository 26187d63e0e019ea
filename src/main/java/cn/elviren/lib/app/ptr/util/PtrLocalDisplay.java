package cn.elviren.lib.app.ptr.util;

/**
 * Screen metrics for the pull-to-refresh header ({@code init(Context)}), those of Ultra-Pull-To-Refresh.
 */
public class PtrLocalDisplay extends in.srain.cube.views.ptr.util.PtrLocalDisplay {
}
