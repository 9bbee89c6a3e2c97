/* Stand-in for the ad SDK's dynamic-layout code (not the real SDK): only the members this project calls. */
package com.qq.e.dl;

public class ViewContext {
}
