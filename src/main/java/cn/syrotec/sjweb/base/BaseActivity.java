/*
 * Empty Activity subclass that WebActivity extends; it adds no behavior.
 */
package cn.syrotec.sjweb.base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
