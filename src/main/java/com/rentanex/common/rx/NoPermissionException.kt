package com.rentanex.common.rx

/**
 * The user did not grant a permission that an operation needs.
 */
class NoPermissionException(permission: String) : Exception("Permission not granted: $permission")
