// Stand-in for Facebook Audience Network's AdError: what a load with no ad service answers.
package com.facebook.ads;

public class AdError {
}
