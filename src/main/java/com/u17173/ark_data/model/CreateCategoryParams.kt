/*
 * Nests a CreateCategoryBody, which holds the title, under a category property.
 */
package com.u17173.ark_data.model

data class CreateCategoryParams(var category: CreateCategoryBody)
