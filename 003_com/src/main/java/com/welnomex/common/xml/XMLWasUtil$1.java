/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.welnomex.common.xml;

class XMLWasUtil$1
{
}
