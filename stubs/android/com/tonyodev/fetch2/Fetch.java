// Stand-in for the Fetch download library (not served by any registry here): the app only
// declares a field of this type and never uses it.
package com.tonyodev.fetch2;

public interface Fetch {
}
