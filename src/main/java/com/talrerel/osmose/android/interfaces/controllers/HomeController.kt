package com.talrerel.osmose.android.interfaces.controllers

interface HomeController : Controller {
    fun reload()
}
