/*
 * Holds the parsed response for a recommended-products request: the available filters, the product
 * entries, a message and a total count. Gson maps the JSON onto these nested data classes. Each
 * field is a nullable var with a default, except Data.summary, so callers should null-check before
 * use.
 */
package com.talnenia.parentmodule.model.products

import com.google.gson.annotations.SerializedName
import com.talnenia.connect.model.marketplace.Summary

data class RespFetchRecommendedProducts(
  var applicableFilters: ApplicableFilters? = ApplicableFilters(),
  var data: List<Data>? = listOf(),
  var message: String? = "",
  var total_count: Int? = 0
) {

  /**
   * Groups the filter options that come back with the list, with course categories keyed by id and
   * name and package types by name and type.
   */
  data class ApplicableFilters(
    var _id: String? = "",
    var courseCategories: List<CourseCategory>? = listOf(),
    var packageTypes: List<PackageType>? = listOf()
  ) {
    data class CourseCategory(
      var id: String? = "",
      var name: String? = ""
    )

    data class PackageType(
      var name: String? = "",
      var type: String? = ""
    )
  }

  data class Data(
    @SerializedName("_id", alternate=["id"])
    var _id: String? = "",
    var allowed_content_types: List<String>? = listOf(),
    var committed: Boolean? = false,
    var courses: List<String>? = listOf(),
    var created_at: String? = "",
    var description: String? = "",
    var discoverable: Boolean? = false,
    var duration_days: Int? = 0,
    var extras: Extras? = Extras(),
    var image_gallery: ImageGallery? = ImageGallery(),
    var imported: Boolean? = false,
    var include_handling_fee: Boolean? = false,
    var is_paid: Boolean? = false,
    var max_price: Double? = 0.0,
    var min_price: Double? = 0.0,
    var orgId: String? = "",
    var payable_cost: Double? = 0.0,
    var preference_data: PreferenceData? = PreferenceData(),
    var price: Double? = 0.0,
    var sections: List<String>? = listOf(),
    var settings: Settings? = Settings(),
    var shortUrl: String? = "",
    var slug: String? = "",
    var state: String? = "",
    var summary : Summary,
    var title: String? = "",
    var type: String? = "",
    var updated_price: Double? = 0.0
  ) {

    data class Extras(
      var speakers: List<Any>? = listOf()
    )

    data class ImageGallery(
      var cover_image: String? = "",
      var image_position: String? = ""
    )

    data class PreferenceData(
      var languages: String? = "",
      var package_category: List<String>? = listOf(),
      var package_sub_category: List<String>? = listOf(),
      var student_age_group: String? = ""
    )

    data class Settings(
      var creator_cut: Double? = 0.0,
      var parent_package_id: String? = "",
      var permissions: Permissions? = Permissions(),
      var reseller_cut: Double? = 0.0
    ) {
      /**
       * Four boolean flags on a product's settings, each false when Permissions is built without
       * arguments.
       */
      data class Permissions(
        var cover_image: Boolean? = false,
        var description: Boolean? = false,
        var name: Boolean? = false,
        var pricing: Boolean? = false
      )
    }
  }
}
