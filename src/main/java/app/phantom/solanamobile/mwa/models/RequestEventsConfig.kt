/*
 * Session result: the event name and the association key, which the test expects in Base58.
 */
package app.phantom.solanamobile.mwa.models

data class RequestEventsConfig(val requestEventsName: String, val associationKey: String)
