/*
 * Holds one row of the countries table: a hash and its country.
 */
package com.obvevex.photos.data.cache

class CountryDBItem {
    var hash = 0
    var country: String
    constructor(hash: Int, country: String) {
        this.hash = hash
        this.country = country
    }
}
