// Stand-in for the Facebook SDK LoggingBehavior enum (obfuscated name l_2): a type only.
package com.facebook;

public enum l_2 {
}
