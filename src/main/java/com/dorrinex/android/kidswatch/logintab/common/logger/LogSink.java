/*
 * Declares an interface with no methods, so implementing it requires no code.
 */
package com.dorrinex.android.kidswatch.logintab.common.logger;

public interface LogSink
{
}
