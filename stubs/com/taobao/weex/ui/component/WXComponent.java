// Stand-in for the Weex engine (Thanos fork): base of native components.
package com.taobao.weex.ui.component;

public abstract class WXComponent {
}
