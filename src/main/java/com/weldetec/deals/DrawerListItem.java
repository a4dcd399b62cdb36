/*
 * Plain holder for one drawer row's icon resource ID and label.
 */
package com.weldetec.deals;

public class DrawerListItem {
        public int iconId;
        public String name;
}
