/*
 * Kinds of content that ContentTypeDetector returns: NCG, HLS, or neither.
 */
package com.privofen.ncg2.playerlib;

enum ContentType {
	NCG, NONE_NCG_DRM, HLS,
}
