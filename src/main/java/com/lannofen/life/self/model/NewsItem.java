/*
 * An ApiResponse subtype that adds no fields or behaviour of its own.
 */
package com.lannofen.life.self.model;

import com.lannofen.life.base.ApiResponse;

public class NewsItem extends ApiResponse {
}
