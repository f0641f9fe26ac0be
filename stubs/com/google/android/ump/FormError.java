// Stand-in for the consent service's form error.
package com.google.android.ump;

public class FormError {
}
