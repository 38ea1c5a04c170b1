/* Stand-in for the uni-app host's module API (com.taobao.weex, not served here): marks a module method that the mini-program calls. */
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /**
     * Has no alias(), which Weex's JSMethod declares next to uiThread.
     */
    boolean uiThread() default true;
}
