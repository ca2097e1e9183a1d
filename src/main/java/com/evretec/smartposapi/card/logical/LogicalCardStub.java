/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.evretec.smartposapi.card.logical;

class LogicalCardStub {
}
