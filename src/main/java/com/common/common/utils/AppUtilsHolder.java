/*
 * Declares an empty final class with no members or behaviour.
 */
package com.common.common.utils;

public final class AppUtilsHolder {}
