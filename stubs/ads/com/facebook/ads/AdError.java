// Stand-in for the Facebook Audience Network SDK (not the real SDK): only what the app uses.
package com.facebook.ads;

public class AdError {
}
