/*
 * Declares an empty public class with no fields or methods.
 */
package com.es.jupiter.ibabyview;

public class EPayloadInfo {
}
