package com.obvirio.epaper.magazine.async.net;
