// The page script of the article page. The app calls jingxuan.loadImage when a picture of the
// article has been downloaded: it shows the file in the image place of that id, at the given size.
var jingxuan = {
    loadImage: function (path, id, size, width, height) {
        var img = document.getElementById(id);
        if (!img) {
            return;
        }
        img.src = 'file://' + path;
        img.className = 'image ' + size;
        img.style.width = width + 'px';
        img.style.height = height + 'px';
        img.parentNode.style.width = width + 'px';
        img.parentNode.style.height = height + 'px';
    }
};
