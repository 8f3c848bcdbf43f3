/*
 * Inherits theme, rotation and back handling from BaseAppActivity unchanged.
 */
package com.obvevex.photos._framework

abstract class BaseSubAppActivity : BaseAppActivity() {

}
