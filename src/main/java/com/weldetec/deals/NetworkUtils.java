package com.weldetec.deals;

// The screens construct it; none of them calls a member of it.
public class NetworkUtils {
}
